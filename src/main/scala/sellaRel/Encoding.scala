/*
 * Base for complete encodings: a subclass supplies encoding, and printing passes aux_falsum as the
 * constraint label.
 */
package sellaRel

import asp._
import rules._

abstract class Encoding(rules: Rules) {
  
  val labelOfConstraints = "aux_falsum"

  def encoding: AProgram
  
  override def toString = encoding.toString(labelOfConstraints)
  
  def print(printer: java.io.PrintWriter) = encoding.print(printer,labelOfConstraints)
}
