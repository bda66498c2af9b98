/*
 * Tests Main end to end. It launches Main in a separate JVM with the test's class path and the
 * stubs directory as working directory, then reads back what Main prints and what it writes to the
 * output file. Input texts go in temporary files. Answer files are split into sections, each a set
 * of sentences, so order within an answer does not matter. The checks cover clingo and ASPeRiX
 * reasoning, the -e variant, text given on the command line, debug traces, usage and error
 * messages.
 */
package main

import java.io.File
import java.nio.file.Files

import scala.io.Source

import org.junit.Test
import org.junit.Assert._

/**
 * Runs Main as a user does: in a JVM of its own, from stubs/, where ./ape/ and ASPeRiX0.2.5/ hold
 * the stand-ins.
 */
class MainTest {

  private val birds = "Tweety is a bird. Every bird usually flies. Tweety is a penguin. No penguin flies."
  private val contradiction = "Tweety flies. Tweety does not fly."

  /**
   * Each file is deleted when the test JVM exits; an empty text gives an empty file for Main to
   * write into.
   */
  private def tempFile(text: String): String = {
    val file = File.createTempFile("main", ".txt")
    file.deleteOnExit()
    Files.write(file.toPath, text.getBytes("UTF-8"))
    file.getPath
  }

  /** What Main prints, standard output and standard error together. */
  private def run(args: String*): String = {
    val java = System.getProperty("java.home") + "/bin/java"
    val command = Seq(java, "-cp", System.getProperty("java.class.path"), "main.Main") ++ args
    // Merging standard error into standard output lets one stream be read to its end before
    // waitFor, so neither pipe can fill and stall the child.
    val process = new ProcessBuilder(command: _*).directory(new File("stubs")).redirectErrorStream(true).start()
    val printed = Source.fromInputStream(process.getInputStream).mkString
    process.waitFor()
    printed
  }

  /** The answer texts that Main writes for the text, given in a file. */
  private def answerTexts(text: String, options: String*): String = {
    // What Main prints is discarded here; only the output file's contents are returned.
    val outFile = tempFile("")
    run(Seq("-inFile", tempFile(text), "-outFile", outFile) ++ options: _*)
    Source.fromFile(outFile).mkString
  }

  /**
   * Example: "Answer-text #1\nTweety flies.\n" splits into a leading empty piece, dropped by tail,
   * and "1\nTweety flies.\n". Dropping that piece's first line, the number, leaves Set("Tweety
   * flies.").
   */
  private def sections(answers: String): List[Set[String]] =
    answers.split("Answer-text #").toList.tail.map(_.split("\n").tail.map(_.trim).filter(_.nonEmpty).toSet)

  @Test def reasonsWithClingo(): Unit = {
    assertEquals(List(Set("Tweety flies.")), sections(answerTexts("Tweety usually flies.")))
    assertEquals("UNSATISFIABLE", answerTexts(contradiction).trim)
  }

  @Test def copulaVariantBlocksADefaultByAStrictRule(): Unit =
    assertEquals(List(Set("Tweety is a bird.", "Tweety is a penguin.", "It is false that Tweety flies.")),
      sections(answerTexts(birds, "-e")))

  @Test def copulaVariantGivesAnAnswerTextForEachOfTwoConflictingDefaults(): Unit = {
    val nixon = "Nixon is a quaker. Nixon is a republican. Every quaker is usually a pacifist. Every republican is usually not a pacifist."
    val common = Set("Nixon is a quaker.", "Nixon is a republican.")
    assertEquals(Set(common + "Nixon is a pacifist.", common + "It is false that Nixon is a pacifist."),
      sections(answerTexts(nixon, "-e")).toSet)
  }

  @Test def asperixGivesWhatClingoGives(): Unit = {
    assertEquals(sections(answerTexts(birds, "-e")), sections(answerTexts(birds, "-e", "-asperix")))
    assertEquals("UNSATISFIABLE", answerTexts(contradiction, "-asperix").trim)
  }

  @Test def textOnTheCommandLineGivesWhatTheFileGives(): Unit = {
    val text = "Tweety is a bird. Every bird usually flies."
    val outFile = tempFile("")
    run("-text", text, "-outFile", outFile, "-e")
    assertEquals(answerTexts(text, "-e"), Source.fromFile(outFile).mkString)
  }

  @Test def debugFlagsPrintTheTrace(): Unit = {
    val trace = run("-inFile", tempFile(birds), "-outFile", tempFile(""), "-d")
    assertTrue(trace.contains("ASP program:"))
    assertTrue(trace.contains("Answer-text:"))
    // Plain -d prints the program and answer-text trace but not the DRS info objects, which only
    // -d2 adds.
    assertFalse(trace.contains("DRS info objects:"))
    assertTrue(run("-inFile", tempFile(birds), "-outFile", tempFile(""), "-d2").contains("DRS info objects:"))
  }

  @Test def usageAndVersion(): Unit = {
    assertTrue(run("-h").startsWith("usage:"))
    assertTrue(run("-outFile").startsWith("usage:"))
    assertTrue(run("-version").trim.endsWith("version 0.0.0"))
  }

  @Test def errorsArePrintedAsTheirMessages(): Unit = {
    assertEquals("Error: Missing input file or text.", run("-outFile", tempFile("")).trim)
    assertEquals("Error: Cannot have both input file and text.", run("-inFile", tempFile(birds), "-text", birds, "-outFile", tempFile("")).trim)
    assertEquals("Error: Missing output file.", run("-inFile", tempFile(birds)).trim)
    val apeError = run("-inFile", tempFile("Tweety flies quickly and."), "-outFile", tempFile(""))
    assertTrue(apeError.contains("APE error message"))
    assertTrue(apeError.contains("value=\"quickly\""))
  }
}
