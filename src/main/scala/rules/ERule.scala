package rules
import util.Counter
import util.misc._

/////////////////////////////////////////////////////////////////////////////
////////////    Extended rules   ///////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////

/**
  * A wide literal is a literal with an arbitrary set of atoms in it. It represents
  * a a (positive) literal if it has a single atom in it, a positive wide literal
  * if pol = true, and a negative wide literal otherwise.

  * @param pol
  * @param atms
  */
class WideLit(val pol: Boolean, val atms: Set[TFun]) {

  def vars: Set[TVar] =
    atms.foldLeft(Set[TVar]()){ _ ++ _.variables }

  def dual: WideLit = new WideLit(!this.pol, this.atms)

  override def toString: String = {
    // Atoms are concatenated with no separator, so the output is not meant to be parsed back.
    val atmsToString: String = atms.foldLeft(""){ _ ++ _.toString }
    if (pol) atmsToString // positive literal or positive wide literal
    else  "¬" ++ "(" ++ atmsToString ++ ")" // negative literal or negative wide literal
  }

  def toERule: ERule ={
    val emptySetOfWideLits = Set[WideLit]()
    new ERule(this,emptySetOfWideLits)
  }

  def isLiteral: Boolean =
    this.atms.size ==1

  def isConjunctionOfLiterals: Boolean =
      // The non-short-circuit `|` makes this true for any positive wide literal, or for a single
      // atom of either polarity. So the only rejected case is a negative wide literal with two or
      // more atoms.
      this.pol | this.atms.size ==1 // this is a positive wide lit or a (positive or negative) literal

  /**
    *
    * @returns a Set of the atoms in the wide literal turned into (positive/negative, depending
    *                on pol) literals
    */
  def toConjunctionOfLits: Set[Lit] ={
    if (this.isConjunctionOfLiterals) {
      atms.foldLeft(Set[Lit]()) { (s, a) => s + (new Lit(pol, a)) }
    }else{
      throw new Error("rules.WideLit.toConjunctionOfLits: only applicable to wide literals with only one atom or positive wide literals ")
    }
  }

  /**
    *
    * @returns a (positive/negative, depending
    *                on pol) literal
    */
  def toLit: Lit = {
    if (this.isLiteral) {
      new Lit(pol, atms.head) // atms is a set with only one element, and we extract it with .head
    } else {
      throw new Error("rules.WideLit.toLit: only applicable to wide literals with only one atom")
    }
  }

  /**
    *
    * @param map
    * @return a new wide literal obtained by applying map to the arguments of each atom in the wide lit
    *         Note that this presupposes that each term in map is an atom.
    */
  def mapTerm(map: Map[Term,Term]) = {
    new WideLit(this.pol,this.atms.map( a=> a.mapTerm(map).toTFun))
  }
}

/**
  * An extended rule is a rule with a wide literal in the head and a set of wide literals in the body.
  * @param head
  * @param body
  */
class ERule(val head: WideLit, val body: Set[WideLit]) {

  def mapTerm(map: Map[Term,Term]): ERule = {
    new ERule(this.head.mapTerm(map), this.body.map(_.mapTerm(map)))
  }

  /**
   * Only variables in positive body wide literals count as universal. Variables that occur only in
   * negative body literals or in the head are existential.
   */
  def uVars: Set[TVar] =
    body.foldLeft(Set[TVar]()){
      (s,l) => if (l.pol) s ++ l.vars else s
    }: Set[TVar]

  def eVarsBody: Set[TVar] = {
    val uVrs = uVars
    body.foldLeft(Set[TVar]()){
      (s,l) => if (!l.pol) s ++ l.vars.filter(v => !(uVrs contains v)) else s }
  }
  def eVarsHead: Set[TVar] = {
    val uVrs = uVars
    head.vars.filter(v => !(uVrs contains v))
  }

  def toString(defeasible: Boolean):String = {
    if (body.isEmpty) {
      if (defeasible) head.toString ++ "<=" else head.toString ++ "<-"
    }else{
      if (defeasible)
        // Body wide literals are concatenated with no separator, in set iteration order.
        head.toString ++ "<=" ++ body.foldLeft(""){_ ++ _.toString}
      else
        head.toString ++ "<-" ++ body.foldLeft(""){_ ++ _.toString}
    }
  }

  // Converts a rule with an arbitrary set of wide literals in the body
  // into a set of strict rules and a defeasible rule each of which
  // has only literals (not wide literal) in the body and where the defeasible
  // rule contains the same head as the original rule.
  // The auxiliary strict rules have new auxiliary predicate in the head and the
  // corresponding instance in the defeasible rule.
  //IMPORTANT: This method should be called after ensure we obtain an equivalent
  // set of clauses where unless a variable appears in a positive literal in
  // the body it does not appear anywhere else in the clause
  // This is achieved using the method *removeUnboundVariables*
  /**
    *
    * @param predicateName Predicate to be used in the head of auxiliary rules. The
    *                      call to the predicate should be equivalent to the conjoiction
    *                      of the negative literals. We produce two rules (one strict and one defeasible)
    *                      for the same predicate
    * @param ctr
    * @param defeasible
    * @return
    */
  def normaliseBody(predicateName: String,ctr: Counter, defeasible: Boolean): ERules={
    // we compute the set of universal variables in the rule
    val uVs = uVars
    val positiveBody = body.filter(_.pol)
    // we now separate the variables in each negative wide literal into universal and existential
    val res = body.foldLeft[(ERules,Set[WideLit])]((new ERules(Set(),Set()),Set())){
      (res,wLit) =>
        if (wLit.pol){
          (res._1, res._2 + wLit) // add the positive body literal
        }
        else {
          // we collect all universal variables in the wide literal
          val uVsInWLit = wLit.vars.filter(  v => uVs.contains(v))
          val auxRule1Head: WideLit =
            // ctr.next is called once per negative wide literal, so each negated literal gets its
            // own predicate name.
            new WideLit(true, Set(new TFun(new TCon(predicateName ++ ctr.next.toString), uVsInWLit.toList)))
          // The auxiliary head holds when the positive body holds together with the un-negated
          // atoms. For example, `¬(q(X,Y))` with universal X gives `aux1(X) <- ..., q(X,Y)`.
          val auxRule1Body = positiveBody ++ Set(wLit.dual)
          val auxRule1 = new ERule(auxRule1Head, auxRule1Body)
          val auxRule2 = new ERule(auxRule1Head.dual, positiveBody)
          // By the same (strict, defeasible) pairing used below, auxRule1 goes to the strict
          // component and auxRule2 to the defeasible one.
          val newERules = res._1 ++ (Set(auxRule1), Set(auxRule2))
          (newERules, res._2 + auxRule1Head.dual)
      }
    }
    // We add now the updated original rule. Note that if it were empty, it is updated as well.
    val updatedRule =  new ERule(head,res._2)
    // note that we add the updated original rule to the strict or defeasible component depending
    // on whether the original rule was defeasible, but the auxiliary rule is always strict.
    if (defeasible)
      new ERules(res._1.strictRules, res._1.defRules + updatedRule)
    else
      new ERules(res._1.strictRules + updatedRule, res._1.defRules)
  }

  /**
    *
    * @param predicateName
    * @param nmForAuxCtPredicate Predicate to be called upon to make sure variables in the body
    *                            of auxiliary rules range on constants. Fresh variables created
    *                            as needed.
    * @param defeasible
    * @return A set of extended rules (ERule class) with positive heads. The rules are obtained by
    *         introducing new (universally quantified) variables to represent the negative literal in
    *         the head. Universally quantified variables range over strings by adding "nm" predicates
    *         as needed.
    */

  // TODO
  // 1. Test the rest
  // 2. Programme the translation to rules
  // 3. Write overleaf document describing the translation
  // 4. Write overleaf document describing the implementation, e.g. how to represent programs with functions and
  // existentials, and how to translate into programs with only constants (and variables),
  /**
    *
    * @param predicateName
    * @param nmForAuxCtPredicate
    * @param ctr
    * @param defeasible
    * @return A set of extended rules (ERule class) with positive heads. The rules are obtained by
    *         introducing new universally quantified variables to represent ground terms in negative head.
    *         Universally quantified variables range over ground terms in the Herbrand universe of the
    *         program by adding "nm" predicates for each sort. Fresh variables are created as needed.
    */
  def normaliseNegativeHead(predicateName: String, nmForAuxCtPredicate: String, ctr: Counter, defeasible: Boolean): ERules ={
    if (head.pol) this match {
        // the head is already positive
      case _ => // we add the rule to the appropriate component and return
        if (defeasible){
          new ERules(Set(),Set(this))
        } else
          new ERules(Set(this),Set())
    }
    else { //the head is negative and needs to be transformed
      // we compute the set of universal variables in the rule
      val uVs = uVars
      // The fresh head takes every universal variable of the rule. This lets each auxiliary rule
      // below recover the bindings from it.
      val newHead: WideLit = new WideLit(true,
        Set(new TFun(new TCon(predicateName ++ ctr.next.toString), uVs.toList))) //we produce a new head with a fresh predicate symbol
      val updatedRule =  new ERule(newHead,body)
      val initialRules =
        if (defeasible)
          new ERules(Set(),Set(updatedRule))
        else
          new ERules(Set(updatedRule), Set())
      val atomsInHead = head.atms

      atomsInHead.foldLeft[ERules](initialRules){
          (rs,a) ⇒
            // For a single-atom head, this is a positive wide literal with no atoms.
            val bodyAuxRule1 = new WideLit(true,atomsInHead - a)
            val headAuxRule = new WideLit(false,Set(a))
            // Variables of `a` that are bound neither by the other head atoms nor by the fresh
            // head get an `nm` guard. For example, with head `¬(p(X) q(Y))` and universal {X}, the
            // rule for `q(Y)` becomes `¬q(Y) <- p(X), aux1(X), nm(Y)`.
            val bodyAuxRule2 = (headAuxRule.vars.
              filter( v => !(bodyAuxRule1.vars.contains(v) | newHead.vars.contains(v))).
              map((v: TVar) => new WideLit(true,Set(new TFun(new TCon(nmForAuxCtPredicate), List(v)))))).toSet
            val auxRule = new ERule(headAuxRule,Set(bodyAuxRule1,newHead) ++ bodyAuxRule2)
            // Auxiliary rules are always strict, whatever `defeasible` is.
            rs ++ (Set(auxRule),Set())
        }
    }
  }

  //TODO: This has not been tested but it is a simple extension of the code used in the method above
  //so I hope it works well.
  def normalisePositiveHead(predicateName: String,ctr: Counter, defeasible: Boolean): ERules ={
    // we do the transformation only if the head of the rule is positive
    val uVs = uVars
    if (!head.pol)
      this match {
        // In this case the rule is fine as it is and we add it to the appropriate component.
        case _ => if (defeasible)
          new ERules(Set(),Set(this))
        else
          new ERules(Set(this),Set())
      }
    else { //the head is possitive and we need to transform it when it contains existential variables
      // Existential head variables must be removed first, for example by skolemise. Otherwise the
      // fresh head could not carry them.
      if (!head.vars.forall(v =>  uVs.contains(v)))
        throw new Error(
          "ERule.normalisePositiveHead: Only defined for rules with no existentially " ++
            "quantified variables in the head")
      else {
        // A single-atom positive head needs no splitting and is returned unchanged.
        if (head.atms.size == 1)
          this match {
            // In this case the rule is fine as it is and we add it to the appropriate component.
            case _ => if (defeasible)
              new ERules(Set(),Set(this))
            else
              new ERules(Set(this),Set())
          }
        else{ //there is more than one literal in the head and it only contains universal variables
          // we create a new head with a new predicate and the universally quantified variables as the arguments
          val newHead: WideLit = new WideLit(true,
            Set(new TFun(new TCon(predicateName ++ ctr.next.toString), uVs.toList)))
          val updatedRule =  new ERule(newHead,body)
          val initialRules =
            if (defeasible)
              new ERules(Set(),Set(updatedRule))
            else
              new ERules(Set(updatedRule), Set())
          val atomsInHead = head.atms
          // we create a strict rule for each of the atoms in the original head and add it to the
          // corresponding component
          atomsInHead.foldLeft[ERules](initialRules){
            (rs,a) ⇒
              val headAuxRule = new WideLit(true,Set(a))
              // Each original head atom is derived strictly from the fresh head, one rule per
              // atom.
              val auxRule = new ERule(headAuxRule,Set(newHead))
              rs ++ (Set(auxRule),Set())
          }
        }
      }
    }
  }
  /**
    *
    * @param functorName: The name to be used as a function symbol in the Skolemisation process
    * @param counter: A counter to generate fresh function symbols
    * @return An equivalent rule with only universal variables in the head. The rule is in general not in normal form.
    */
  def skolemise(functorName: String, counter: Counter): ERule = {
    // Negative heads are returned unchanged. Only positive heads are Skolemised.
    if (!head.pol)
      this
    else {
      val uVs = uVars
      val eVsInHead = head.vars.filter(v => !(uVs contains v))
      val mapVarsToSkolemFunctions =
        (eVsInHead map ((v: TVar) => v -> new TFun(new TCon(functorName ++ counter.next.toString), uVs.toList))).toMap
      val newHeadAtoms: Set[TFun] = head.atms.map(a => a.mapVars(mapVarsToSkolemFunctions))
      val newHead = new WideLit(head.pol, newHeadAtoms)
      new ERule(newHead, body)
    }
  }

  // The erule is assumed to have been Skolemised and normalised
  def toRule: Rule = {
    // Both conversions throw unless the rule is already in the required shape. The head must have
    // exactly one atom. Every negative body wide literal must have exactly one atom.
    new Rule(head.toLit, body.flatMap(b => b.toConjunctionOfLits))
  }
}
