/*
 * Solves an AProgram with ASPeRiX or clingo, chosen by the asperix flag, which also picks the
 * command, the parser and how output lines are joined. The program is rendered with "aux_falsum"
 * and written to a temporary file with #show holds/2 appended, plus #hide. for ASPeRiX. The
 * solver's output is then parsed into a success flag and answer sets keyed by Int.
 */
package interpreter

import scala.language.postfixOps
import sys.process._

import util.misc
import answerSets.AnswerSet
import asp.AProgram
import parsers._

import java.io._

class Interpreter2(aspP: AProgram, asperix: Boolean) {
  def interpret(debugFlag: Boolean): (Boolean, Map[Int, AnswerSet]) = {
    val temp = File.createTempFile("temp", ".tmp");

    //Delete temp file when program exits.
    temp.deleteOnExit();

    //Write to temp file
    val tempFilePath = temp.getAbsolutePath();
    val out = new BufferedWriter(new FileWriter(temp));

    if (asperix)
      out.write(aspP.toString("aux_falsum") ++ "\n #hide. \n #show holds/2.")
    else
      out.write(aspP.toString("aux_falsum") ++ "\n #show holds/2.")

    out.close();

    if (debugFlag) {
      if (asperix)
        println("\nStarting asperix\n")
      else
        println("\nStarting clingo\n")
      println()
    }

    // 0 asks clingo for all answer sets; the whole command is replaced when asperix is set.
    var command = "clingo 0 " ++ tempFilePath
    if (asperix)
      command = "ASPeRiX0.2.5/asperix 0 -F 100 " ++ tempFilePath

    val result = command.lineStream_! //To execute silently and get back output as a stream.

    if (debugFlag) {
      if (asperix)
        println("\nExiting asperix\n")
      else
        println("\nExiting clingo\n")
      println()
    }

    // Typed by the shared InterpreterOutputParser so either parser fits; both branches below
    // assign it.
    var answSetParser: InterpreterOutputParser = null

    if (asperix)
      answSetParser = new DynamicDefRulesAsperixOutputParser()
    else
      answSetParser = new DynamicDefRulesClingoOutputParser()

    if (answSetParser == null)
      throw new misc.Error("\n Error when creating clingo output parser \n")

    var stringToParse = ""
    if (asperix)
      // ASPeRiX lines are joined with no separator, so a, b become "ab"; clingo lines instead get
      // "$$$" before each.
      stringToParse = result.mkString
    else
      stringToParse = "$$$" ++ result.mkString("$$$")

    if (debugFlag) {
      println("\n(modified) output to parse:\n")
      println(stringToParse)
      println("")
    }

    val pRes = answSetParser.parseString(stringToParse)
    // convert to scala's immutable map
    (pRes._1, pRes._2.toMap)
  }
}
