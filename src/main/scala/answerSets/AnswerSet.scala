/*
 * Holds an answer set's literals and writes them space-separated in DRules form.
 */
package answerSets

import rules.Lit

case class AnswerSet(facts: Set[Lit]) {

  def mkDRulesString: String = facts.map(_.mkDRulesString).mkString(" ")
}
