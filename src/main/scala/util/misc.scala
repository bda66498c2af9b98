package util

import scala.sys.process._
import scala.util.Try

object misc {

  /**
   * The project's own error: Main prints its message s and exits.
   */
  case class Error(s: String) extends Exception(s)

  /**
   * Runs the command, its words split as scala.sys.process splits a string.
   *
   * @return the exit code, the standard output and the standard error of the command
   */
  def runCommand(cmd: String): (Int, String, String) = {
    val out = new StringBuilder
    val err = new StringBuilder
    val exitCode = cmd ! ProcessLogger(o => out.append(o).append("\n"), e => err.append(e).append("\n"))
    (exitCode, out.toString, err.toString)
  }

  def isInteger(s: String): Boolean = Try(s.toInt).isSuccess

  /**
   * Every pair of an element of as with an element of bs.
   */
  def cross[A, B](as: Traversable[A], bs: Traversable[B]): Traversable[(A, B)] =
    for (a <- as; b <- bs) yield (a, b)
}
