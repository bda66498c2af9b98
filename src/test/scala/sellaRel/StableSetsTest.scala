/*
 * Tests the StableSets encoding by solving it with clingo through Interpreter2. The cases are a
 * default blocked by a strict contrary rule, two conflicting defaults, and a strict contradiction.
 */
package sellaRel

import org.junit.Test
import org.junit.Assert._

import answerSets.AnswerSet
import interpreter.Interpreter2
import rules._

class StableSetsTest {

  private val bird = Lit(true, TFun(TCon("bird"), List(TCon("tweety"))))
  private val flies = Lit(true, TFun(TCon("flies"), List(TCon("tweety"))))

  /** The stable sets of the rules, encoded and solved with clingo as Main joins them. */
  private def solve(strictRules: Set[Rule], defRules: Set[Rule]) =
    new Interpreter2(new StableSets(new Rules(strictRules, defRules)).encoding, false).interpret(false)

  @Test def aDefaultBlockedByAStrictContraryLeavesOneAnswerSetWithoutItsHead(): Unit = {
    // With bird a fact and a strict rule from bird to not flies, the default from bird to flies
    // cannot apply, so the only answer set is bird and not flies.
    val (sat, answerSets) = solve(Set(Rule(bird, Set()), Rule(flies.dual, Set(bird))), Set(Rule(flies, Set(bird))))
    assertTrue(sat)
    assertEquals(Map(1 -> AnswerSet(Set(bird, flies.dual))), answerSets)
  }

  @Test def twoConflictingDefaultsGiveTwoAnswerSets(): Unit = {
    val (sat, answerSets) = solve(Set(Rule(bird, Set())), Set(Rule(flies, Set(bird)), Rule(flies.dual, Set(bird))))
    assertTrue(sat)
    assertEquals(Set(Set(bird, flies), Set(bird, flies.dual)), answerSets.values.map(_.facts).toSet)
  }

  @Test def aStrictContradictionIsUnsatisfiable(): Unit =
    assertFalse(solve(Set(Rule(flies, Set()), Rule(flies.dual, Set())), Set())._1)
}
