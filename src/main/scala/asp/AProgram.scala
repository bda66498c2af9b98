package asp

import rules.Rule

case class AProgram(rules: Set[Rule]) {

  def ++(p: AProgram): AProgram = AProgram(rules ++ p.rules)

  /**
   * One rule a line; rules whose head is labelOfConstraints are written as constraints.
   */
  def toString(labelOfConstraints: String): String =
    rules.map(_.toASPString(labelOfConstraints)).mkString("\n")

  def print(printer: java.io.PrintWriter, labelOfConstraints: String): Unit =
    printer.print(toString(labelOfConstraints))
}
