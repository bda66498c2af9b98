/*
 * Turns English text (from a file or the -text argument) into answer texts. APE first turns the
 * text into a DRS, which is then skolemised and converted into rules. The rules are encoded as an
 * ASP program and solved, and each answer set is verbalised back into text through APE. Arguments
 * are parsed first and checked, and the pipeline then runs in a fixed order, passing data between
 * APE and this code through temporary files. Failures of type Error print their message and exit,
 * while a stack overflow prints an abort status.
 */
package main
import java.io._

import ape.Ape
import asp.AProgram
import interpreter.Interpreter2
import parsers.DrsApeOutputParser
import sellaRel.StableSets
import util.misc.Error
import util.gVars.skCnstPrefix
import util.misc2.postProcessAnswerSetAfterUsingToERules2B

object Main {

  /**
   * Ends the JVM with status 0, so -h, an unknown option and a flag missing its value all stop the
   * program here without returning.
   */
  private def usage(): Unit = {
    println("usage: emil -inFile inFileName -outFile outFileName [options]")
    println("with options:")
    println("-h              display this help")
    println("-version        print version")
    println("-asperix        use asperix instead of clingo")
    println("-e              add some extra rules and ground rules for copula \"be\"")
    println("-d              print debug info")
    println("warning: copula \"be\" and preposition \"of\" underspecified when not using option e; option e favours intersective reading of copula and blurs distinction between inanimate and animate objects")
    sys.exit(0)
  }

  def main(args: Array[String]): Unit = {

    try {

      val tempFilesDir = "./"

      // Options are consumed from the head of the list: each case sets its flag and drops exactly
      // the tokens it matched.
      var params = args.toList

      var done = false

      var debugFlag = false
      var debugFlag2 = false
      var eFlag = false
      var verboseFlag = false

      var standardOutput = true
      var asperix = false

      var inputFileName: String = null
      var outputFileName: String = null
      var inText: String = null

      var inputFileDefined = false
      var inputTextDefined = false
      var outputDefined = false

      while (!done && params.nonEmpty) {

        params match {

          case "-v" :: more =>
            verboseFlag = true
            params = more
          case "-d" :: more =>
            debugFlag = true
            params = more
          case "-e" :: more =>
            eFlag = true
            params = more
          case "-asperix" :: more =>
            asperix = true
            params = more
          // -d2 also sets debugFlag, so its extra DRS-info dumps come on top of the normal debug
          // output.
          case "-d2" :: more =>
            debugFlag = true
            debugFlag2 = true
            params = more
          // The pattern needs a value after the flag, so for args like ["-inFile"] no case matches
          // and the default prints usage. A repeated -inFile simply overwrites the earlier name.
          case "-inFile" :: (f: String) :: more =>
            inputFileDefined = true
            inputFileName = f
            params = more
          case "-outFile" :: (f: String) :: more =>
            outputDefined = true
            outputFileName = f
            params = more
          case "-text" :: (t: String) :: more =>
            inputTextDefined = true
            inText = t
            params = more
          case "-h" :: more =>
            usage()
          case "-version" :: more =>
            println("emil version 0.0.0")
            sys.exit(0)
          case _ =>
            usage()
        }
      }

      // These checks run only after all options are parsed and require exactly one input source
      // plus an output file. The Error they throw is caught at the end of main, which prints it
      // and exits.
      if (!inputFileDefined && !inputTextDefined) throw Error("Error: Missing input file or text.")
      if (inputFileDefined && inputTextDefined) throw Error("Error: Cannot have both input file and text.")
      if (!outputDefined) throw Error("Error: Missing output file.")

      if (debugFlag) println("\n Initializing program \n")

      val ape = new Ape
      // This file receives APE's DRS for either input source and is removed when the JVM exits.
      val temp = File.createTempFile(tempFilesDir + "temp", ".tmp")
      temp.deleteOnExit()
      val tempFilePath = temp.getAbsolutePath

      if (debugFlag) println("\n Temp output file created: " + tempFilePath + "\n")

      if (inputFileDefined) {
        if (debugFlag) println("\n Writing DRS generated from file " + inputFileName + "to " + tempFilePath + "\n")
        ape.aceToDrsFromFile(inputFileName, temp, true)
      }

      // The text given with -text goes to APE through a temp file, as a file's text does.
      if (inputTextDefined) {
        val textFile = File.createTempFile(tempFilesDir + "text", ".tmp")
        textFile.deleteOnExit()
        val textFilePath = textFile.getAbsolutePath
        if (debugFlag) println("\n Writing DRS generated from text in " + textFilePath + " to " + tempFilePath + "\n")
        val tw = new PrintWriter(textFile)
        tw.write(inText)
        tw.close()
        ape.aceToDrsFromFile(textFilePath, temp, true)
      }

      val drsParser = new DrsApeOutputParser
      if (debugFlag) println("\n parsing DRS in " + tempFilePath + "\n")
      val drsPlus = drsParser.parseFile(tempFilePath)

      if (debugFlag) println("\n DRS: \n")
      if (debugFlag) println("\n" + drsPlus.drsToStringWithLineNumbersPretty + "\n")
      if (debugFlag2) {
        println("\n DRS info atomsToLines: \n")
        println("\n" + drsPlus.apeDrsInfo.atomsToLines.toString + "\n")
        println("\n DRS info objects: \n")
        println("\n" + drsPlus.apeDrsInfo.objects.toString + "\n")
        println("\n DRS info verbs: \n")
        println("\n" + drsPlus.apeDrsInfo.verbs.toString + "\n")
        println("\n DRS info refsToSkolemConsts: \n")
        println("\n" ++ drsPlus.apeDrsInfo.refsToSkolemConsts ++ "\n")
      }

      if (debugFlag) println("\n Skolemising DRS \n")
      // The skolemised result is what the later steps use, including answerSetToDrs for each
      // answer set, so it must be kept rather than the parsed DRS.
      val newDrsPlus = drsPlus.skolemise(skCnstPrefix)

      if (debugFlag) println("\n DRS skolemised: \n")
      if (debugFlag) println("\n" + newDrsPlus.drs.toStringPretty + "\n")
      if (debugFlag2) {
        println("\n DRS info atomsToLines: \n")
        println("\n" + newDrsPlus.apeDrsInfo.atomsToLines.toString + "\n")
        println("\n DRS info objects: \n")
        println("\n" + newDrsPlus.apeDrsInfo.objects.toString + "\n")
        println("\n DRS info verbs: \n")
        println("\n" + newDrsPlus.apeDrsInfo.verbs.toString + "\n")
        println("\n DRS info refsToSkolemConsts: \n")
        println("\n" ++ newDrsPlus.apeDrsInfo.refsToSkolemConsts ++ "\n")
      }

      if (debugFlag) println("\n Transformation to (exists-) rules format \n")
      // The -e option selects toERules2, and otherwise toERules3 is used. Both results feed the
      // same conversion into rules.
      val eRules =
        if (eFlag) newDrsPlus.toERules2(debugFlag)
        else newDrsPlus.toERules3(debugFlag)
      if (debugFlag) println("\n ERules: \n")
      if (debugFlag) println("\n" + eRules.toString + "\n")

      // These rules are used twice: to build the ASP encoding and to post-process every answer set
      // below.
      val rules = newDrsPlus.toRulesFromERules(eRules)
      if (debugFlag) println("\n Rules: \n")
      if (debugFlag) println("\n" + rules.toString + "\n")

      if (debugFlag) println("\n Encoding to ASP \n")
      val stableEnc = new StableSets(rules)
      val aspP: AProgram = stableEnc.encoding
      if (debugFlag) println("\n ASP program: \n")
      if (debugFlag) println("\n" + stableEnc.toString + "\n")

      if (debugFlag) println("\n Starting evaluation of rules \n")
      // The asperix flag is passed to the interpreter so it can pick its solver.
      val interpreter = new Interpreter2(aspP, asperix)
      val intRes = interpreter.interpret(debugFlag)
      if (debugFlag) println("\n Interpreter Result: \n")
      if (debugFlag) println(intRes.toString)

      if (debugFlag) println("\n Starting conversion of results to DRS and verbalisation\n")

      // The output file is opened only after solving, so an Error thrown earlier never creates or
      // truncates it.
      val bw = new BufferedWriter(new FileWriter(outputFileName))

      // intRes._1 tells whether answer sets exist, and intRes._2 holds the answer sets as pairs of
      // a number (used in headings) and the set itself.
      if (intRes._1) {
        for (aS <- intRes._2) {
          if (debugFlag) println("\n Answer-set " + aS._1.toString + ":\n")
          if (debugFlag) println("\n Original :\n")
          if (debugFlag) println("\n" + aS._2.mkDRulesString + "\n")
          val postProcessedaS = postProcessAnswerSetAfterUsingToERules2B(aS, debugFlag, rules)
          val aAsDrsPlus = newDrsPlus.answerSetToDrs(postProcessedaS)
          if (debugFlag) println("\n Answer-set as DRS: \n" + aAsDrsPlus.drs.toStringPretty + "\n")
          if (debugFlag) println("\n Answer-set with line numbers as DRS: \n" + aAsDrsPlus.drsToStringWithLineNumbers + "\n")

          // Each answer set gets its own pair of temp files. temp2 holds the DRS given to APE, and
          // temp3 receives APE's verbalisation.
          val temp2 = File.createTempFile(tempFilesDir + "temp2", ".tmp")
          val temp3 = File.createTempFile(tempFilesDir + "temp3", ".tmp")
          temp2.deleteOnExit()
          temp3.deleteOnExit()
          val temp2FilePath = temp2.getAbsolutePath
          val temp3FilePath = temp3.getAbsolutePath

          if (debugFlag) println("\n Temp output file created: " + temp2FilePath + "\n")
          if (debugFlag) println("\n Temp output file created: " + temp3FilePath + "\n")

          if (debugFlag) println("\n Writing DRS to" + temp2FilePath + "\n")

          val bwt = new PrintWriter(new File(temp2FilePath))

          // The DRS text is written with a period appended after it.
          bwt.write(aAsDrsPlus.drsToStringWithLineNumbers + ".")

          if (debugFlag) println("\n Writing APE verbalisation to" + temp3FilePath + "\n")

          // The writer must be closed before drsToCoreAce runs, or APE may read an incompletely
          // flushed temp2.
          bwt.close()

          val outDrsToCoreAce = ape.drsToCoreAce(temp2FilePath, temp3FilePath)
          if (debugFlag) println("\n Out drsToCoreACe: " + outDrsToCoreAce.toString + "\n")

          val source = scala.io.Source.fromFile(temp3FilePath)
          // Reads the whole verbalisation and closes the source even when reading throws.
          val answText = try source.getLines.mkString("\n") finally source.close()
          if (debugFlag) println("\n Answer-text: \n" + answText + "\n")
          // Removes repeated sentences and keeps the first occurrence of each in order. For
          // example, "A.\nB.\nA." becomes "A.\nB.".
          val answTextWODuplicates = answText.split("\n").distinct.mkString("\n")
          if (debugFlag) println("\n Answer-text without duplicate senteces: \n" + answTextWODuplicates + "\n")

          if (debugFlag) println("\n Writing answer-text to " + outputFileName + "\n")

          // The answer-set number from aS._1 heads each block, and three newlines separate the
          // blocks in the output file.
          bw.write("Answer-text #" + aS._1.toString + ": \n\n")
          bw.write(answTextWODuplicates)
          bw.write("\n\n\n")
        }
      } else {
        // With no answer sets, this single marker is the whole content of the output file.
        bw.write("\n UNSATISFIABLE \n")
      }

      bw.close()

      if (debugFlag) println("\n Exiting program \n")
      // Exiting the JVM here also triggers the deleteOnExit removal of all the temp files made
      // above.
      sys.exit()

    } catch {
      // Error carries its message in s, and the program ends with exit status 0 after printing it.
      case e: Error =>
        println(e.s)
        sys.exit()
      // The abort status is only printed here, with no sys.exit call, so main returns normally
      // afterwards.
      case e: StackOverflowError =>
        println()
        println("Status: aborted (not enough ressources)")
        println("=======================================")
      // Any other throwable propagates out of main unchanged.
      case e: Throwable => throw e
    }

  }

}
