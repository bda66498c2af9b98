package sellaRel

import asp._
import rules._
import util.Counter

class AuxSets(rules: Rules) extends Module(rules) {

  /**
   * Must equal baseSetName in BaseSet and Constraints: Part 0 reads the holds(aux_b,...) facts
   * that BaseSet derives.
   */
  val baseSetName = "aux_b"
  
  private def encoding(dr: Rule): AProgram = {

    val drTN = rulesToNames(dr)  //name of dr
    val ctr = new Counter(0)
    val drVsOri = dr.variablesAsList  //list of variables in dr
    // One fresh Axx variable per variable of dr, in the same order. Parts 0 to 2 are written over
    // these copies, not over the variables of dr itself.
    val drVsMod = dr.variablesAsList.map(v => TVar("Axx" + ctr.next().toString))
    val auxVar = TVar("AuxVar")

    val parametersMod = List(TCon(drTN)) ++ drVsMod
    val applyFalseOri = apply(drTN,drVsOri,false)  //the body element apply(nameOfDr,xs,n).
    val applyFalseMod = apply(drTN,drVsMod,false)  //the body element apply(nameOfDr,xs_mod,n).

    /*
     * E.g., for the dr of the form drTN: f <== g_1,...,g_m with variables xs, we get:
     *
     * Part 0:
     * holds(drTN,xs_mod,AuxVar) <= holds(aux_b,AuxVar), apply(drTN,xs_mod,n)
     *
     * Part 1 - For each sr of the form p <== q_1,..,q_n, where p and all q_i's are literals, we get:
     *
     * holds(drTN,xs_mod,p) <= holds(drTN,xs_mod,q_1),...,holds(drTN,xs_mod,q_n), apply(drTN,xs_mod,n).
     * (a negative literal p is written as neg(p0))
     *
     * Part 2 - For each dr of the form e: h <== b_1,..,b_n, where h, and all b_i's are literals, we get:
     *
     * holds(drTN,xs_mod,h) <= holds(drTN,xs_mod,b_1),...,holds(drTN,xs_mod,b_n), apply(e,es,y), apply(drTN,xs_mod,n).
     *
     * Part 3 - For the given dr, we get:
     *
     * holds(drTN,xs,f) <= holds(drTN,xs,g_1),...,holds(drTN,xs,g_m), apply(drTN,xs,n)
     */

    //Part 0
    val l1 = Lit(true, TFun(TCon("holds"),parametersMod ++ List(auxVar)))
    // Part 0 copies every literal of the base set into dr's auxiliary set whenever dr is not
    // applied.
    val l2 = Lit(true,TFun(TCon("holds"),List(TCon(baseSetName),auxVar)))
    val l3 = applyFalseMod
    val rule0 = Rule(l1,Set(l2,l3))
    val rules0 = Set(rule0)

    //Part 1
    val rules1 = rules.strictRules.map(r =>
      Rule(holdsHead(r,drTN,drVsMod),
           holdsBody(r,drTN,drVsMod) ++ Set(applyFalseMod)))

    //Part 2
    val rules2 = rules.defRules.map(r =>
      Rule(holdsHead(r,drTN,drVsMod),
           holdsBody(r,drTN,drVsMod) ++ Set(apply(rulesToNames(r),r.variablesAsList,true)) ++ Set(applyFalseMod)))

      
    //Part 3
    val rule3 = Rule(holdsHead(dr,drTN,drVsOri),
                     holdsBody(dr,drTN,drVsOri)++Set(applyFalseOri))
    val rules3 = Set(rule3)
    
    // Set union, so identical rules from different parts appear once.
    AProgram(rules0++rules1++rules2++rules3)
  }

  def encoding: AProgram = {
    val initRules = new AProgram(Set())
    // One block of rules per defeasible rule. With no defeasible rules the result is the empty
    // program.
    rules.defRules.foldLeft(initRules)( (rs,r) => (rs++encoding(r)) )
  }
}
