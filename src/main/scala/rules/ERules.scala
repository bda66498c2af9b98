/*
 * Holds a set of strict and a set of defeasible extended rules, and merges them with ++.
 * strictFactsIntoOneRule takes the bodiless, positive strict rules and rewrites their atoms as
 * groups keyed by shared Skolem constants. Each group becomes the head of a rule whose body is a
 * fresh aux_strict fact. toRules runs four passes in a fixed order: body, negative head,
 * skolemisation, positive head. Each pass folds every rule's output into a new ERules, and one
 * Counter is threaded through all of them before conversion to Rules.
 */
package rules
import util.Counter
import util.gVars.skCnstPrefix
import util.gVars.skFnctPrefix
/*
 * Extended rules: strict, defeasible
 */
class ERules(val strictRules: Set[ERule], val defRules: Set[ERule]) {
 
    override def toString() = {
    /**
     * Each non-empty section starts with a newline, and an empty set adds nothing; the flag passed
     * to toString is false for strict rules and true for defeasible ones.
     */
    val st1 = if (strictRules.isEmpty) "" else strictRules.foldLeft("\n")((s, r) => s + r.toString(false) + "\n")
    val st2 = if (defRules.isEmpty) "" else defRules.foldLeft("\n")((s, r) => s + r.toString(true) + "\n")
    st1 + st2
  }

  def ++(strictRulesToAdd: Set[ERule], defRulesToAdd: Set[ERule]) =
    new ERules(strictRules ++ strictRulesToAdd, defRules ++ defRulesToAdd)
 
  def ++(r: ERules) = new ERules(r.strictRules ++ strictRules, r.defRules ++ defRules)
  
  
  // Group facts in strict rules s.t. 
  // (1) each group of facts that share Skolem constants goes together
  // (2) the facts that do not contain Skolem constants form one group
  def strictFactsIntoOneRule: ERules = {
    // A Skolem constant here is a TFun among f's constants whose const is non-null and named
    // exactly skCnstPrefix.
    def skolems(f:TFun) = f.constants.filter{case tf:TFun => 
      if (tf.const != null && tf.const.nm == skCnstPrefix) true else false
      case _ => false
    }.toSet
    
    def metaFact(ctr:Counter) = new ERule(headForMetaFact(ctr), Set())
    
    def headForMetaFact(ctr:Counter) = 
      new WideLit (true,  Set(new TFun(new TCon("aux_strict" + ctr.next), List())))
      
    // Only atoms from the heads of strict rules with an empty body and positive polarity count as
    // facts.
    val facts = for {
      r <- strictRules
      if r.body.isEmpty && r.head.pol
      f <- r.head.atms
    } yield  f
    
    // This mutable copy is consumed while grouping, so each fact is placed in at most one group.
    val tempFacts:scala.collection.mutable.Set[TFun] = scala.collection.mutable.Set()
    tempFacts ++= facts
    
    // For facts p(k), q(k) and r(), where k is a Skolem constant, p(k) takes p(k) and q(k), and
    // r() takes r(). Later facts find nothing left, and their empty groups are dropped.
    val factsGroupedBySharedSkolemConstants = 
        for {
      f <- facts
      share = for {
        f2 <- tempFacts
        if (!(skolems(f).intersect(skolems(f2))).isEmpty | (skolems(f).isEmpty && skolems(f2).isEmpty))
      } yield f2
      dummy = tempFacts --= share
      if !share.isEmpty
    } yield share
    
    val ctr = new Counter(0)
    // Each group gets its own counter-numbered aux head, emitted both as a fact and as the body of
    // a rule deriving the group.
    val metaRules = for {
      s <- factsGroupedBySharedSkolemConstants
      headForMetaRule = new WideLit(true, s.toSet)
      metaFactHead = (headForMetaFact(ctr))
      metaRule = new ERule(headForMetaRule, Set(metaFactHead))
      metaFact = new ERule(metaFactHead, Set())
      s <-Set(metaFact, metaRule)
    } yield s
    
    // Only the facts replaced above are removed; rules with a body or a negative head stay.
    val strictRulesWOPositiveFacts = strictRules.filter(r => !r.body.isEmpty | !r.head.pol)
         
    new ERules(strictRulesWOPositiveFacts ++ metaRules, defRules)
  }
  
  
  //------------  Normalisation
  
  

  /* Convert to Rules
   * - normalise body
   * - normalise negative head
   * - skolemise
   * - normalise positive head
   */
  def toRules(nmForAuxCtPredicate: String): Rules = {
    val ctr = new Counter(0)
    val initRules = new ERules(Set(), Set())

    val rulesNormalisedBody = {
      // Each rule may expand into several, so results are merged with ++, and the boolean tells
      // the pass whether the rule is defeasible.
      val rules1 = strictRules.foldLeft(initRules)((rs, r) => rs ++ r.normaliseBody("xxx_aux", ctr,false))
      val rules2 = defRules.foldLeft(initRules)((rs, r) => rs ++ r.normaliseBody("xxx_aux", ctr,true))
      rules1 ++ rules2
    }
      
    val rulesNormalisedNegativeHead = {
      val rules3 = rulesNormalisedBody.strictRules.foldLeft(initRules)((rs, r) => rs ++ r.normaliseNegativeHead("xxx_aux", nmForAuxCtPredicate, ctr,false))
      val rules4 = rulesNormalisedBody.defRules.foldLeft(initRules)((rs, r) => rs ++ r.normaliseNegativeHead("xxx_aux", nmForAuxCtPredicate, ctr,true))
      rules3 ++ rules4
    }
    
    val rulesSkolemised = {
      val rules5 = rulesNormalisedNegativeHead.strictRules.foldLeft(initRules)((rs, r) => rs ++ new ERules(Set(r.skolemise(skFnctPrefix,ctr)), Set()))
      val rules6 = rulesNormalisedNegativeHead.defRules.foldLeft(initRules)((rs, r) => rs ++ new ERules(Set(), Set(r.skolemise(skFnctPrefix,ctr))))
      rules5 ++ rules6
    }
    
    val rulesNormalisedPositiveHead = {
      val rules7 = rulesSkolemised.strictRules.foldLeft(initRules)((rs, r) => rs ++ r.normalisePositiveHead("xxx_auxPH",ctr,false))
      val rules8 = rulesSkolemised.defRules.foldLeft(initRules)((rs, r) => rs ++ r.normalisePositiveHead("xxx_auxPH", ctr,true))
      rules7 ++ rules8
    }
    
    new Rules(rulesNormalisedPositiveHead.strictRules.map(r => r.toRule),
              rulesNormalisedPositiveHead.defRules.map(r => r.toRule))
  }
}
