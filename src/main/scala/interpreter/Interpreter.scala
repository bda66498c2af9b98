/*
 * Runs clingo on a rules program and parses what it prints. The text from mkDRulesString goes into
 * a temporary file, and clingo solves it together with ./defeasible-rules/stable_sets.lp. The
 * output lines, each marked with "$$$", then become a success flag plus answer sets keyed by Int.
 */
package interpreter

import scala.language.postfixOps
import sys.process._

import util.misc
import answerSets.AnswerSet
import rules.Rules
import parsers.DynamicDefRulesClingoOutputParser

import java.io._

class Interpreter(rules: Rules) {
  def interpret(debugFlag: Boolean): (Boolean, Map[Int, AnswerSet]) = {
    val temp = File.createTempFile("temp", ".tmp");

    //Delete temp file when program exits.
    temp.deleteOnExit();

    //Write to temp file
    val tempFilePath = temp.getAbsolutePath();
    val out = new BufferedWriter(new FileWriter(temp));
    out.write(
      rules.mkDRulesString)
    // Closing flushes the buffer, so clingo reads the complete file rather than a partial one.
    out.close();

    if (debugFlag) {
      println("\nStarting defeasible-rules\n")
      println()
    }

    val command = "clingo 0 ./defeasible-rules/stable_sets.lp " ++ tempFilePath

    // The _! form does not throw when the process exits with a non-zero code.
    val result = command.lineStream_! //To execute silently and get back output as a stream.

    if (debugFlag) {
      println("\nExiting defeasible-rules\n")
      println()
    }

    val answSetParser = new DynamicDefRulesClingoOutputParser()
    if (answSetParser == null)
      throw new misc.Error("\n Error when creating clingo output parser \n")

    // Every line, the first included, is preceded by "$$$": lines a, b become "$$$a$$$b".
    val stringToParse = "$$$" ++ result.mkString("$$$")
    if (debugFlag) {
      println("\n(modified) clingo output to parse:\n")
      println(stringToParse)
      println("")
    }

    val pRes = answSetParser.parseString(stringToParse)
    // convert to scala's immutable map
    (pRes._1, pRes._2.toMap)
  }
}
