/*
 * Tests the ASPeRiX output parser on banner-separated answer sets. Each answer set is numbered
 * from its banner, and a "No answer set" output counts as unsatisfiable with no answer sets.
 */
package parsers

import org.junit.Test
import org.junit.Assert._

import answerSets.AnswerSet
import rules._

class DynamicDefRulesAsperixOutputParserTest {

  private val bird = TFun(TCon("bird"), List(TStr("Tweety")))
  private val flies = TFun(TCon("flies"), List(TStr("Tweety")))

  @Test def answerSetsKeepTheLiteralsOfTheBaseSet(): Unit = {
    // Only holds atoms whose first argument is aux_b are expected in the result: the aux_r2 atom
    // is dropped, and neg(...) becomes a negative literal.
    val output =
      "############### Answer set 1 ###############" +
      "holds(aux_b,bird(\"Tweety\"))" + "holds(aux_b,neg(flies(\"Tweety\")))" + "holds(aux_r2,flies(\"Tweety\"))" +
      "############### Answer set 2 ###############" + "holds(aux_b,bird(\"Tweety\"))"
    val (sat, answerSets) = new DynamicDefRulesAsperixOutputParser().parseString(output)
    assertTrue(sat)
    assertEquals(Map(1 -> AnswerSet(Set(Lit(true, bird), Lit(false, flies))), 2 -> AnswerSet(Set(Lit(true, bird)))), answerSets)
  }

  @Test def noAnswerSetIsUnsatisfiable(): Unit = {
    val (sat, answerSets) = new DynamicDefRulesAsperixOutputParser().parseString("############### No answer set(ContradictoryConclusion)")
    assertFalse(sat)
    assertTrue(answerSets.isEmpty)
  }
}
