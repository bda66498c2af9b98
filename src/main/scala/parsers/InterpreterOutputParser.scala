package parsers

import scala.util.parsing.combinator.RegexParsers
import scala.collection.mutable.Map
import answerSets.AnswerSet

/**
 * Parses a solver's output: whether it is satisfiable, and its answer sets by number.
 */
abstract class InterpreterOutputParser extends RegexParsers {
  def parseString(string: String): (Boolean, Map[Int, AnswerSet])
}
