/*
 * Tests misc2's answer-set post-processing on one answer set that mixes auxiliary literals, be
 * atoms whose subject is their object, and literals over a Skolem constant and a Skolem function.
 */
package util

import org.junit.Test
import org.junit.Assert._

import answerSets.AnswerSet
import rules._

class misc2Test {

  @Test def postProcessingDropsAuxiliaryAndSelfBeLiteralsAndTurnsSkolemTermsIntoVariables(): Unit = {
    val tweety = TFun(TCon("named"), List(TStr("Tweety")))
    val skolemConstant = TFun(TCon(gVars.skCnstPrefix), List(TInt(1)))
    val skolemFunction = TFun(TCon(gVars.skFnctPrefix + "2"), List(skolemConstant))
    val bird = TFun(TCon("object"), List(skolemConstant, TCon("bird"), TCon("countable"), TCon("na"), TCon("eq"), TInt(1)))
    val flies = TFun(TCon("predicate"), List(skolemFunction, TCon("fly"), skolemConstant))
    val answerSet = AnswerSet(Set(
      Lit(true, TFun(TCon("aux_Cst"), List(skolemConstant))),
      Lit(true, TFun(TCon("xxx_aux3"), List())),
      Lit(true, TFun(TCon("predicate"), List(TCon("aux_isA1"), TCon("be"), tweety, tweety))),
      Lit(false, TFun(TCon("predicate"), List(skolemConstant, TCon("be"), tweety, tweety))),
      Lit(true, bird),
      Lit(false, flies)))

    // Of the six literals, the aux_ and xxx_ ones and both be atoms with equal subject and object
    // are dropped. In the two that remain, the Skolem constant becomes X1 and the Skolem function
    // X2, including where the constant is the fly atom's object.
    val facts = misc2.postProcessAnswerSetAfterUsingToERules2B((1, answerSet), false, new Rules(Set(), Set())).facts

    val objectVar = TVar("X1")
    val functionVar = TVar("X2")
    assertEquals(Set(
      Lit(true, TFun(TCon("object"), objectVar :: bird.t.tail)),
      Lit(false, TFun(TCon("predicate"), List(functionVar, TCon("fly"), objectVar)))), facts)
  }
}
