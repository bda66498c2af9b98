/*
 * Pairs a DRS with per-referent side tables (names, verbs, objects, properties, modifiers, source
 * positions). It turns that pair into plain or extended logic-program rules, and reads solver
 * answer sets back into a DRS. skolemise replaces the DRS's top-level referents with numbered
 * Skolem terms and records the mapping in refsToSkolemConsts. The to*Rules methods read that
 * mapping to emit facts for named persons and Skolemised objects, then let drs.toRules or
 * drs.toERules add the DRS's own conditions. toERules adds closure rules that copy facts between
 * terms linked by "be", while toERules2 instead substitutes a be object by its subject and grounds
 * the subject. answerSetToDrs and unskolemise go the other way, using the inverted mapping.
 */
package drs

import util._
import util.misc.Error
import rules._
import answerSets.AnswerSet
import scala.collection.mutable

/**
 * Side tables keyed by DRS referent, held in immutable Map and Set values; every field defaults to
 * empty, so callers may pass only the leading fields, as unskolemise does. toERules treats the
 * head of a verb tuple as the verb constant, and uses tuple sizes to pick which arities of
 * propagation rules to generate.
 */
class ApeDrsInfo(val atomsToLines: Map[Atom, (Int, Int)] = Map(),
									val names: Set[String] = Set(),
                  val verbs: Map[DVar, DTup] = Map(),
                  val objects: Map[DVar, DTup] = Map(),
                  val properties: Map[DVar, DTup] = Map(),
                  val relations: Map[DVar, DTup] = Map(),
                  val modAdv: Map[DVar, DTup] = Map(),
                  val modPP: Map[DVar, DTup] = Map(),
                  val hasParts: Map[DVar, DTup] = Map(),
                  val refsToSkolemConsts: Map[DVar, DFun] = Map()					
									) {
                  
 	/**
 	 * Swap of refsToSkolemConsts. skolemise gives verb referents with equal tuples one shared
 	 * constant, so several keys can have the same value; the swap then keeps just one referent per
 	 * constant. Lazy, so it is built at most once per instance, on first use.
 	 */
 	lazy val refsToSkolemConstsInv: Map[DFun, DVar] = refsToSkolemConsts.map(_.swap)
                  
	/**
	 * Each add method copies every other field unchanged and returns a new instance. Adding a key
	 * that is already present replaces its value, and adding an existing name leaves names as it
	 * was.
	 */
	def addAtomsToLines(newAtomsToLines:(Atom,(Int,Int))) = {
	  new ApeDrsInfo(atomsToLines+(newAtomsToLines._1 -> newAtomsToLines._2),names,verbs,objects,properties,relations,modAdv,modPP,hasParts,refsToSkolemConsts)
	}
	
	def addNewName(newName:String) = {
	  new ApeDrsInfo(atomsToLines,names+newName,verbs,objects,properties,relations,modAdv,modPP,hasParts,refsToSkolemConsts)
	}
	
	def addNewVerb(newVerb:(DVar,DTup)) = {
	  new ApeDrsInfo(atomsToLines,names,verbs+(newVerb._1 -> newVerb._2),objects,properties,relations,modAdv,modPP,hasParts,refsToSkolemConsts)
	}
	
	def addNewObject(newObject:(DVar,DTup)) = {
	  new ApeDrsInfo(atomsToLines,names,verbs,objects+(newObject._1 -> newObject._2),properties,relations,modAdv,modPP,hasParts,refsToSkolemConsts)
	}
	
	def addNewProperty(newProperty:(DVar,DTup)) = {
	  new ApeDrsInfo(atomsToLines,names,verbs,objects,properties+(newProperty._1 -> newProperty._2),relations,modAdv,modPP,hasParts,refsToSkolemConsts)
	}
	
	def addNewRelation(newRelation:(DVar,DTup)) = {
	  new ApeDrsInfo(atomsToLines,names,verbs,objects,properties,relations+(newRelation._1 -> newRelation._2),modAdv,modPP,hasParts,refsToSkolemConsts)
	}
	
	def addNewModAdv(newModAdv:(DVar,DTup)) = {
	  new ApeDrsInfo(atomsToLines,names,verbs,objects,properties,relations,modAdv+(newModAdv._1 -> newModAdv._2),modPP,hasParts,refsToSkolemConsts)
	}
	
	def addNewModPP(newModPP:(DVar,DTup)) = {
	  new ApeDrsInfo(atomsToLines,names,verbs,objects,properties,relations,modAdv,modPP+(newModPP._1 -> newModPP._2),hasParts,refsToSkolemConsts)
	}
	
	def addNewHasPart(newHasPart:(DVar,DTup)) = {
	  new ApeDrsInfo(atomsToLines,names,verbs,objects,properties,relations,modAdv,modPP,hasParts+(newHasPart._1 -> newHasPart._2),refsToSkolemConsts)
	}                  
}

/**
 * The DRS's top-level referent set drs.refs decides which entries of the side tables count as
 * relevant for Skolemisation and for the object facts.
 */
class DrsPlus(val drs: Drs, val apeDrsInfo : ApeDrsInfo) {

/**
 * Objects whose referent is a top-level referent of this DRS. skolemise gives each its own
 * constant, and the to*Rules methods emit one object fact per entry. The DRS returned by skolemise
 * has no referents, so on that result this map is empty.
 */
lazy val relevantObjectsForSkolemisation = apeDrsInfo.objects.filter(o=>drs.refs.contains(o._1)) //see skolemise function

/**
 * Verbs whose referent is a top-level referent of this DRS; skolemise gives all entries with equal
 * tuples one shared constant.
 */
lazy val relevantVerbsForSkolemisation = apeDrsInfo.verbs.filter(o=>drs.refs.contains(o._1)) //see skolemise function

/**
 * Renders the DRS with the source positions stored in atomsToLines; the Pretty variant uses the
 * DRS's pretty form.
 */
def drsToStringWithLineNumbers : String = drs.toString(apeDrsInfo.atomsToLines)
  
def drsToStringWithLineNumbersPretty : String = drs.toStringPretty(apeDrsInfo.atomsToLines)

  // Example: objects {A,B}, two verbs V and W with equal tuples, and one other referent R. A and B
  // get two distinct constants functorName(n), V and W share one, and R gets another. The counter
  // advances five times in all, because the verb step draws a value per verb even when tuples
  // coincide. The resulting DRS has no referents left.
  def skolemise(functorName:String, counterInit:Int = 0 ) = {
	val ctr : Counter = new Counter(counterInit)
	val relevantObjects = relevantObjectsForSkolemisation
	val relevantVerbs = relevantVerbsForSkolemisation

	// One fresh constant per relevant object, drawn in the map's iteration order.
	val referentsForObjectsToSkolemConstants : Map[DVar,DFun] = relevantObjects.map(o=>(o._1,DFun(DCon(functorName),List(DInt(ctr.next)))))
	//With the following every occurence of the same verb has the same skolem constant
   val skolemConstantsForVerbs : Map[DTup,DFun] = relevantVerbs.map(o=>(o._2,DFun(DCon(functorName),List(DInt(ctr.next)))))
 	// The map built above is keyed by the verb tuple, so for equal tuples only one drawn constant
 	// survives. Here each verb referent looks up its tuple's constant, which gives those referents
 	// the same term.
 	val referentsForVerbsToSkolemConstants : Map[DVar,DFun] = relevantVerbs.map(o=>(o._1,skolemConstantsForVerbs(o._2)))
 	
	// Every remaining top-level referent (neither a relevant object nor a relevant verb) gets its
	// own fresh constant, numbered after the objects and verbs.
	val remainingRefs = drs.refs.filterNot(v=>relevantObjects.contains(v)|relevantVerbs.contains(v))
 	val remainingRefsToSkolemConstants : Set[(DVar,DFun)] = remainingRefs.map(v=>(v,DFun(DCon(functorName),List(DInt(ctr.next))))) 
	// The three groups are joined with ++, where a later group would win on a repeated key.
	val newRefsToSkolemConsts : Map[DVar,DFun] = 
	  referentsForObjectsToSkolemConstants ++
	  referentsForVerbsToSkolemConstants ++
	  remainingRefsToSkolemConstants

	// All conditions get their variables replaced by Skolem terms through mapVars; the referent
	// set becomes empty.
	val newDrs = new Drs(Set(),drs.mapVars(newRefsToSkolemConsts).conds)
	
	// Copy of the side tables with refsToSkolemConsts replaced by the new mapping; any earlier
	// mapping is dropped, not merged.
	val newApeDrsInfo = new ApeDrsInfo(
					   apeDrsInfo.atomsToLines,
					   apeDrsInfo.names,
                  apeDrsInfo.verbs,
                  apeDrsInfo.objects,
                  apeDrsInfo.properties,
                  apeDrsInfo.relations,
                  apeDrsInfo.modAdv,
                  apeDrsInfo.modPP,
                  apeDrsInfo.hasParts,
						newRefsToSkolemConsts
					)
				   
	new DrsPlus(newDrs,newApeDrsInfo)
  }
  
  // Starts from empty Rules and folds in one person fact per name, then one "something, dom"
  // object fact per relevant object, before drs.toRules appends the DRS conditions. Each
  // Atom.toRules call takes the rules built so far and returns them extended, hence the foldLeft
  // chain.
  def toRules: Rules = {
    // Person facts have the fixed shape object(named(n),somebody,countable,na,eq,1);
    // answerSetToDrs filters out exactly this shape again.
    val atomsForPersons: Set[Atom] = apeDrsInfo.names.map{n => 
      Atom("object",DTup(List(DFun(DCon("named"),List(DStr(n))),DCon("somebody"),DCon("countable"),DCon("na"),DCon("eq"),DInt(1))))
    }
	val initRules = new Rules(Set(),Set())
	val factsForPersons = atomsForPersons.foldLeft(initRules)((r,a)=>a.toRules(r))
	val atomsForObjects = relevantObjectsForSkolemisation.map{o=>
     Atom("object",
     	DTup(List(apeDrsInfo.refsToSkolemConsts(o._1),DCon("something"),DCon("dom"),DCon("na"),DCon("na"),DCon("na")))
     )
    }
	val factsForObjects = atomsForObjects.foldLeft(factsForPersons)((r,a)=>a.toRules(r))
	drs.toRules(factsForObjects)
  }
  
  // Converts extended rules into plain Rules via eRules.toRules, passing the predicate name
  // aux_Cst. It then adds six rules defining aux_Cst as every first argument of an object fact of
  // the "something, dom" shape, and of predicate atoms with three, four or five arguments.
  def toRulesFromERules(eRules:ERules): Rules = {
  
   val ruleForObjectNames : Rule = {
    val b = Atom("object",DTup(List(DVar("X"),DCon("something"),DCon("dom"),DCon("na"),DCon("na"),DCon("na"))))
    val h = Atom("aux_oName",DTup(List(DVar("X"))))
    //r1: aux_oName(X) :- object(X,something,dom,na,na,na)
    new Rule(h.toRulesLit,Set(b.toRulesLit))
   }
  
   val ruleForPredicateNames1 : Rule = {
    val b = Atom("predicate",DTup(List(DVar("X"),DVar("Y1"),DVar("Y2"))))
    val h = Atom("aux_pName",DTup(List(DVar("X"))))
    //r2: aux_pName(X) :- predicate(X,Y1,Y2)
    new Rule(h.toRulesLit,Set(b.toRulesLit))
   }

   val ruleForPredicateNames2 : Rule = {
    val b = Atom("predicate",DTup(List(DVar("X"),DVar("Y1"),DVar("Y2"),DVar("Y3"))))
    val h = Atom("aux_pName",DTup(List(DVar("X"))))
    //r3: aux_pName(X) :- predicate(X,Y1,Y2,Y3)
    new Rule(h.toRulesLit,Set(b.toRulesLit))
   } 
   
   val ruleForPredicateNames3 : Rule = {
    val b = Atom("predicate",DTup(List(DVar("X"),DVar("Y1"),DVar("Y2"),DVar("Y3"),DVar("Y4"))))
    val h = Atom("aux_pName",DTup(List(DVar("X"))))
    //r4: aux_pName(X) :- predicate(X,Y1,Y2,Y3,Y4)
    new Rule(h.toRulesLit,Set(b.toRulesLit))
   }   
   
   val ruleForRelevantContants1  : Rule = {
    val b = Atom("aux_pName",DTup(List(DVar("X"))))
    val h = Atom("aux_Cst",DTup(List(DVar("X"))))
    //r5: aux_Cst(X) :- aux_pName(X)
    new Rule(h.toRulesLit,Set(b.toRulesLit))
   }   
   
	val ruleForRelevantContants2  : Rule = {
    val b = Atom("aux_oName",DTup(List(DVar("X"))))
    val h = Atom("aux_Cst",DTup(List(DVar("X"))))
    //r6: aux_Cst(X) :- aux_oName(X)
    new Rule(h.toRulesLit,Set(b.toRulesLit))
   }   
   
   // Added through ++ as the first rule set, with an empty second set.
   val cR = Set(ruleForObjectNames,
   				ruleForPredicateNames1,
   				ruleForPredicateNames2,
   				ruleForPredicateNames3,
   				ruleForRelevantContants1,
   				ruleForRelevantContants2
   			   )
   
   eRules.toRules("aux_Cst").++(cR,Set())
  }  
  
  
  // Builds extended rules in four stages: person and object facts; a set cR of fixed rules that
  // copy facts along the "be" relation; aux_OrOb facts that restrict which terms may receive
  // copied facts; and finally the DRS's own conditions via drs.toERules. blockToBeRules2 then adds
  // aux_OrOb guards to be-headed rules. Which rules enter cR depends on whether any verb mentions
  // be and on the tuple sizes found in verbs and properties.
  def toERules: ERules = {
    val atomsForPersons: Set[Atom] = apeDrsInfo.names.map{n => 
      Atom("object",DTup(List(DFun(DCon("named"),List(DStr(n))),DCon("somebody"),DCon("countable"),DCon("na"),DCon("eq"),DInt(1))))
    }
	val initRules = new ERules(Set(),Set())
	val factsForPersons: ERules = atomsForPersons.foldLeft(initRules)((r,a)=>a.toERules(r))
	val atomsForObjects = relevantObjectsForSkolemisation.map{o=>
     Atom("object",
     	DTup(List(apeDrsInfo.refsToSkolemConsts(o._1),DCon("something"),DCon("dom"),DCon("na"),DCon("na"),DCon("na")))
     )
    }
	val factsForObjects: ERules = atomsForObjects.foldLeft(factsForPersons)((r,a)=>a.toERules(r))

   // With ruleForObjects, gives every first argument of a six-argument object atom both the person
   // shape and the "something, dom" shape. These two rules are added to cR unconditionally.
   val ruleForPersons : ERule = {
   val h = Atom("object",DTup(List(DVar("X"),DCon("somebody"),DCon("countable"),DCon("na"),DCon("eq"),DInt(1))))
	val b = Atom("object",DTup(List(DVar("X"),DVar("Y1"),DVar("Y2"),DVar("Y3"),DVar("Y4"),DVar("Y5"))))
    //r0p: object(X,somebody,countable,na,eq,1) :- object(X,Y1,Y2,Y3,Y4,Y5)
    new ERule(h.toRulesWideLit,Set(b.toRulesWideLit))
   }
   
   val ruleForObjects : ERule = {
    val b = Atom("object",DTup(List(DVar("X"),DVar("Y1"),DVar("Y2"),DVar("Y3"),DVar("Y4"),DVar("Y5"))))
    val h = Atom("object",DTup(List(DVar("X"),DCon("something"),DCon("dom"),DCon("na"),DCon("na"),DCon("na"))))
    //r1: object(X,something,dom,na,na,na) :- object(X,Y1,Y2,Y3,Y4,Y5)
    new ERule(h.toRulesWideLit,Set(b.toRulesWideLit))
   }
   
   // ruleForBe1 to ruleForBe5 close aux_beR over the subject and object of each
   // predicate(_,be,X,Y). r1 and r2 add both directions, r3 adds the subject paired with itself,
   // r4 adds transitivity and r5 a reversed transitive step. Example: predicate(e1,be,a,b) and
   // predicate(e2,be,b,c) give aux_beR(a,b), aux_beR(b,c), then aux_beR(a,c) by r4 and
   // aux_beR(c,a) by r5.
   val ruleForBe1 : ERule = {
    val Z = DVar("Z")
    val P = DCon("be")
    val X = DVar("X")
    val Y = DVar("Y")
    val RB = Atom("aux_beR",DTup(List(X,Y)))
    val B = Atom("predicate",DTup(List(Z,P,X,Y)))
    //r1: aux_beR(X,Y) :- predicate(Z,be,X,Y)
    new ERule(RB.toRulesWideLit,Set(B.toRulesWideLit))
   }
   
   val ruleForBe2 : ERule = {
    val Z = DVar("Z")
    val P = DCon("be")
    val X = DVar("X")
    val Y = DVar("Y")
    val RB = Atom("aux_beR",DTup(List(Y,X)))
    val B = Atom("predicate",DTup(List(Z,P,X,Y)))
    //r2: aux_beR(Y,X) :- predicate(Z,be,X,Y)
    new ERule(RB.toRulesWideLit,Set(B.toRulesWideLit))
   }
   
   val ruleForBe3 : ERule = {
    val Z = DVar("Z")
    val P = DCon("be")
    val X = DVar("X")
    val Y = DVar("Y")
    val RB = Atom("aux_beR",DTup(List(X,X)))
    val B = Atom("predicate",DTup(List(Z,P,X,Y)))
    //r3: aux_beR(X,X) :- predicate(Z,be,X,Y)
    new ERule(RB.toRulesWideLit,Set(B.toRulesWideLit))
   }
   
   val ruleForBe4 : ERule = {
    val W = DVar("W")
    val P = DCon("be")
    val X = DVar("X")
    val Y = DVar("Y")
    val Z = DVar("Z")    
    val RB = Atom("aux_beR",DTup(List(X,Z)))
    val RB1 = Atom("aux_beR",DTup(List(X,Y)))
    val RB2 = Atom("aux_beR",DTup(List(Y,Z)))    
    //r4: aux_beR(X,Z) :- aux_beR(X,Y),aux_beR(Y,Z)
    new ERule(RB.toRulesWideLit,Set(RB1.toRulesWideLit,RB2.toRulesWideLit))
   }

   val ruleForBe5 : ERule = {
    val W = DVar("W")
    val P = DCon("be")
    val X = DVar("X")
    val Y = DVar("Y")
    val Z = DVar("Z")    
    val RB = Atom("aux_beR",DTup(List(X,Y)))
    val RB1 = Atom("aux_beR",DTup(List(Y,Z)))
    val RB2 = Atom("aux_beR",DTup(List(Z,X)))    
    //r5: aux_beR(Z,X) :- aux_beR(X,Y),aux_beR(Y,Z)
    new ERule(RB2.toRulesWideLit,Set(RB.toRulesWideLit,RB1.toRulesWideLit))
   }      
   
   // Restates every aux_beR pair as a be predicate with the fixed referent constant aux_beCan, so
   // the closure is also visible as predicate atoms.
   val ruleForBe6 : ERule = {
    val W = DCon("aux_beCan")
    val P = DCon("be")
    val X = DVar("X")
    val Y = DVar("Y")
    val RB = Atom("predicate",DTup(List(W,P,X,Y)))
    val B = Atom("aux_beR",DTup(List(X,Y)))
    //r6: predicate(aux_beCan,be,X,Y) :- aux_beR(X,Y)
    new ERule(RB.toRulesWideLit,Set(B.toRulesWideLit))
   }   

   // Copies a three-argument predicate atom from X2 to X1 whenever aux_beR(X1,X2) holds. The
   // predicate name is the variable P, so one rule covers every verb. The aux_OrOb(X1) body atom
   // limits X1 to terms that have an aux_OrOb fact.
   val ruleForBePredicates1 : ERule = {
    val W = DVar("P")
    val P = DCon("be")
    val Z2 = DVar("Z2")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("predicate",DTup(List(Z2,W,X2)))
    val H = Atom("predicate",DTup(List(Z2,W,X1)))
    val sA = Atom("aux_OrOb",DTup(List(X1)))
    //r7: predicate(Z2,P,X1) :- aux_beR(X1,X2),predicate(Z2,P,X2), aux_OrOb(X1)
    // for every P in the signature of the drs
    new ERule(H.toRulesWideLit,Set(B1.toRulesWideLit,B2.toRulesWideLit,sA.toRulesWideLit))
   }   

   // Here the verb name is a constant rather than a variable: one rule per distinct first tuple
   // element over all verbs, except be. No 2A/2B rule therefore rewrites be atoms. 2A rewrites the
   // third argument and 2B the fourth.
   val rulesForBePredicates2A : Set[ERule] = {
   val tVerbsOtherThanBe = apeDrsInfo.verbs.map{t=>t._2.asList.head}.toSet - DCon("be")
   tVerbsOtherThanBe.map{W=> 
    val P = DCon("be")
    val Z2 = DVar("Z2")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("predicate",DTup(List(Z2,W,X2,Y1)))
    val H = Atom("predicate",DTup(List(Z2,W,X1,Y1)))
    val sA = Atom("aux_OrOb",DTup(List(X1)))
    sA.toRulesWideLit
    //r8_1: predicate(Z2,P,X1,Y1) :- aux_beR(X1,X2),predicate(Z2,P,X2,Y1), aux_OrOb(X1)
    // for every P in the signature of the drs except for be
    new ERule(H.toRulesWideLit,Set(B1.toRulesWideLit,B2.toRulesWideLit,sA.toRulesWideLit))
   }
   }   
   
   val rulesForBePredicates2B : Set[ERule] = {
   val tVerbsOtherThanBe = apeDrsInfo.verbs.map{t=>t._2.asList.head}.toSet - DCon("be")
   tVerbsOtherThanBe.map{W=> 
    val P = DCon("be")
    val Z2 = DVar("Z2")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("predicate",DTup(List(Z2,W,Y1,X2)))
    val H = Atom("predicate",DTup(List(Z2,W,Y1,X1)))
    val sA = Atom("aux_OrOb",DTup(List(X1)))
    //r8_2: predicate(Z2,P,Y1,X1) :- aux_beR(X1,X2),predicate(Z2,P,Y1,X2), aux_OrOb(X1)
    // for every P in the signature of the drs except for be
    new ERule(H.toRulesWideLit,Set(B1.toRulesWideLit,B2.toRulesWideLit,sA.toRulesWideLit))
   }
   }  
   
   // 3A, 3B and 3C cover five-argument predicates, each rewriting one of the third, fourth or
   // fifth arguments; the name stays the variable P.
   val ruleForBePredicates3A : ERule = {
    val W = DVar("P")
    val P = DCon("be")
    val Z2 = DVar("Z2")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val Y2 = DVar("Y2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("predicate",DTup(List(Z2,W,X2,Y1,Y2)))
    val H = Atom("predicate",DTup(List(Z2,W,X1,Y1,Y2)))
    val sA = Atom("aux_OrOb",DTup(List(X1)))
    //r9_1: predicate(Z2,P,X1,Y1,Y2) :- aux_beR(X1,X2),predicate(Z2,P,X2,Y1,Y2), aux_OrOb(X1)
    // for every P in the signature of the drs
    new ERule(H.toRulesWideLit,Set(B1.toRulesWideLit,B2.toRulesWideLit,sA.toRulesWideLit))
   }   
   
   val ruleForBePredicates3B : ERule = {
    val W = DVar("P")
    val P = DCon("be")
    val Z2 = DVar("Z2")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val Y2 = DVar("Y2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("predicate",DTup(List(Z2,W,Y1,X2,Y2)))
    val H = Atom("predicate",DTup(List(Z2,W,Y1,X1,Y2)))
    val sA = Atom("aux_OrOb",DTup(List(X1)))
    //r9_2: predicate(Z2,P,Y1,X1,Y2) :- aux_beR(X1,X2),predicate(Z2,P,Y1,X2,Y2), aux_OrOb(X1)
    // for every P in the signature of the drs
    new ERule(H.toRulesWideLit,Set(B1.toRulesWideLit,B2.toRulesWideLit,sA.toRulesWideLit))
   }      

   val ruleForBePredicates3C : ERule = {
    val W = DVar("P")
    val P = DCon("be")
    val Z2 = DVar("Z2")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val Y2 = DVar("Y2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("predicate",DTup(List(Z2,W,Y1,Y2,X2)))
    val H = Atom("predicate",DTup(List(Z2,W,Y1,Y2,X1)))
    val sA = Atom("aux_OrOb",DTup(List(X1)))
    //r9_3: predicate(Z2,P,Y1,Y2,X1) :- aux_beR(X1,X2),predicate(Z2,P,Y1,Y2,X2), aux_OrOb(X1)
    // for every P in the signature of the drs
    new ERule(H.toRulesWideLit,Set(B1.toRulesWideLit,B2.toRulesWideLit,sA.toRulesWideLit))
   }       
   
   // Property rules use the same pattern per property arity: one rule for three arguments, A/B for
   // four, and A/B/C for six. Each rewrites one term position other than the A, D and C slots.
   val ruleForBeProperty1 : ERule = {
    val A = DVar("A")
    val D = DVar("D")
    val P = DCon("be")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("property",DTup(List(X2,A,D)))
    val H = Atom("property",DTup(List(X1,A,D)))
    val sA = Atom("aux_OrOb",DTup(List(X1)))
    //r10: property(X1,A,D) :- aux_beR(X1,X2),property(X2,A,D), aux_OrOb, (X1)
    // for every (A,D) in the property relation
    new ERule(H.toRulesWideLit,Set(B1.toRulesWideLit,B2.toRulesWideLit,sA.toRulesWideLit))
   }   
   
   val ruleForBeProperty2A : ERule = {
    val A = DVar("A")
    val D = DVar("D")
    val P = DCon("be")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("property",DTup(List(X2,A,D,Y1)))
    val H = Atom("property",DTup(List(X1,A,D,Y1)))
    val sA = Atom("aux_OrOb",DTup(List(X1)))
    //r11_1: property(X1,A,D,Y1) :- aux_beR(X1,X2),property(X2,A,D,Y1), aux_OrOb, (X1)
    // for every (A,D) in the property relation
    new ERule(H.toRulesWideLit,Set(B1.toRulesWideLit,B2.toRulesWideLit,sA.toRulesWideLit))
   }   
   
   val ruleForBeProperty2B : ERule = {
    val A = DVar("A")
    val D = DVar("D")
    val P = DCon("be")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("property",DTup(List(Y1,A,D,X2)))
    val H = Atom("property",DTup(List(Y1,A,D,X1)))
    val sA = Atom("aux_OrOb",DTup(List(X1)))
    //r11_2: property(Y1,A,D,X1) :- aux_beR(X1,X2),property(Y1,A,D,X2), aux_OrOb, (X1)
    // for every (A,D) in the property relation
    new ERule(H.toRulesWideLit,Set(B1.toRulesWideLit,B2.toRulesWideLit,sA.toRulesWideLit))
   }  
   
   val ruleForBeProperty3A : ERule = {
    val A = DVar("A")
    val D = DVar("D")
    val C = DVar("C")
    val P = DCon("be")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val Y2 = DVar("Y2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("property",DTup(List(X2,A,Y1,D,C,Y2)))
    val H = Atom("property",DTup(List(X1,A,Y1,D,C,Y2)))
    val sA = Atom("aux_OrOb",DTup(List(X1)))
    //r12_1: property(X1,A,Y1,D,C,Y2) :- aux_beR(X1,X2),property(X2,A,Y1,D,C,Y2), aux_OrOb, (X1)
    // for every (A,D,C) in the property relation
    new ERule(H.toRulesWideLit,Set(B1.toRulesWideLit,B2.toRulesWideLit,sA.toRulesWideLit))
   }     
   
   val ruleForBeProperty3B : ERule = {
    val A = DVar("A")
    val D = DVar("D")
    val C = DVar("C")
    val P = DCon("be")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val Y2 = DVar("Y2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("property",DTup(List(Y1,A,X2,D,C,Y2)))
    val H = Atom("property",DTup(List(Y1,A,X1,D,C,Y2)))
    val sA = Atom("aux_OrOb",DTup(List(X1)))
    //r12_2: property(Y1,A,X1,D,C,Y2) :- aux_beR(X1,X2),property(Y1,A,X2,D,C,Y2), aux_OrOb, (X1)
    // for every (A,D,C) in the property relation
    new ERule(H.toRulesWideLit,Set(B1.toRulesWideLit,B2.toRulesWideLit,sA.toRulesWideLit))
   }    

   val ruleForBeProperty3C : ERule = {
    val A = DVar("A")
    val D = DVar("D")
    val C = DVar("C")
    val P = DCon("be")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val Y2 = DVar("Y2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("property",DTup(List(Y1,A,Y2,D,C,X2)))
    val H = Atom("property",DTup(List(Y1,A,Y2,D,C,X1)))
    val sA = Atom("aux_OrOb",DTup(List(X1)))
    //r12_3: property(Y1,A,Y2,D,C,X1) :- aux_beR(X1,X2),property(Y1,A,Y2,D,C,X2), aux_OrOb, (X1)
    // for every (A,D,C) in the property relation
    new ERule(H.toRulesWideLit,Set(B1.toRulesWideLit,B2.toRulesWideLit,sA.toRulesWideLit))
   }   

   // Copies a modifier_pp atom to X1; here P is the variable in the second argument, not a verb
   // name.
   val ruleForBeModifierPP : ERule = {
    val P = DVar("P")
    val W = DCon("be")
    val Z2 = DVar("Z2")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("modifier_pp",DTup(List(Z2,P,X2)))
    val H = Atom("modifier_pp",DTup(List(Z2,P,X1)))
    val sA = Atom("aux_OrOb",DTup(List(X1)))
    //r13: modifier_pp(Z2,P,X1) :- aux_beR(X1,X2),modifier_pp(Z2,P,X2), aux_OrOb(X1)
    // for every P in the modifier_pp relation
    new ERule(H.toRulesWideLit,Set(B1.toRulesWideLit,B2.toRulesWideLit,sA.toRulesWideLit))
   }    

   // negated counterparts of the rules above; they are not added to cR

   val ruleForNegBePredicates1 : ERule = {
    // The head and the copied atom use toRulesWideLitComplement, so a negated fact spreads along
    // aux_beR. Unlike the positive rules, these carry no aux_OrOb guard.
    val W = DVar("P")
    val P = DCon("be")
    val Z2 = DVar("Z2")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("predicate",DTup(List(Z2,W,X2)))
    val H = Atom("predicate",DTup(List(Z2,W,X1)))
    //-predicate(Z2,P,X1) :- aux_beR(X1,X2),-predicate(Z2,P,X2)
    new ERule(H.toRulesWideLitComplement,Set(B1.toRulesWideLit,B2.toRulesWideLitComplement))
   }

   val ruleForNegBePredicates2A : ERule = {
    val W = DVar("P")
    val P = DCon("be")
    val Z2 = DVar("Z2")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("predicate",DTup(List(Z2,W,X2,Y1)))
    val H = Atom("predicate",DTup(List(Z2,W,X1,Y1)))
    //-predicate(Z2,P,X1,Y1) :- aux_beR(X1,X2),-predicate(Z2,P,X2,Y1)
    new ERule(H.toRulesWideLitComplement,Set(B1.toRulesWideLit,B2.toRulesWideLitComplement))
   }

   val ruleForNegBePredicates2B : ERule = {
    val W = DVar("P")
    val P = DCon("be")
    val Z2 = DVar("Z2")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("predicate",DTup(List(Z2,W,Y1,X2)))
    val H = Atom("predicate",DTup(List(Z2,W,Y1,X1)))
    //-predicate(Z2,P,Y1,X1) :- aux_beR(X1,X2),-predicate(Z2,P,Y1,X2)
    new ERule(H.toRulesWideLitComplement,Set(B1.toRulesWideLit,B2.toRulesWideLitComplement))
   }

   val ruleForNegBePredicates3A : ERule = {
    val W = DVar("P")
    val P = DCon("be")
    val Z2 = DVar("Z2")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val Y2 = DVar("Y2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("predicate",DTup(List(Z2,W,X2,Y1,Y2)))
    val H = Atom("predicate",DTup(List(Z2,W,X1,Y1,Y2)))
    //-predicate(Z2,P,X1,Y1,Y2) :- aux_beR(X1,X2),-predicate(Z2,P,X2,Y1,Y2)
    new ERule(H.toRulesWideLitComplement,Set(B1.toRulesWideLit,B2.toRulesWideLitComplement))
   }

   val ruleForNegBePredicates3B : ERule = {
    val W = DVar("P")
    val P = DCon("be")
    val Z2 = DVar("Z2")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val Y2 = DVar("Y2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("predicate",DTup(List(Z2,W,Y1,X2,Y2)))
    val H = Atom("predicate",DTup(List(Z2,W,Y1,X1,Y2)))
    //-predicate(Z2,P,Y1,X1,Y2) :- aux_beR(X1,X2),-predicate(Z2,P,Y1,X2,Y2)
    new ERule(H.toRulesWideLitComplement,Set(B1.toRulesWideLit,B2.toRulesWideLitComplement))
   }

   val ruleForNegBePredicates3C : ERule = {
    val W = DVar("P")
    val P = DCon("be")
    val Z2 = DVar("Z2")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val Y2 = DVar("Y2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("predicate",DTup(List(Z2,W,Y1,Y2,X2)))
    val H = Atom("predicate",DTup(List(Z2,W,Y1,Y2,X1)))
    //-predicate(Z2,P,Y1,Y2,X1) :- aux_beR(X1,X2),-predicate(Z2,P,Y1,Y2,X2)
    new ERule(H.toRulesWideLitComplement,Set(B1.toRulesWideLit,B2.toRulesWideLitComplement))
   }

   val ruleForNegBeProperty1 : ERule = {
    val A = DVar("A")
    val D = DVar("D")
    val P = DCon("be")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("property",DTup(List(X2,A,D)))
    val H = Atom("property",DTup(List(X1,A,D)))
    //-property(X1,A,D) :- aux_beR(X1,X2),-property(X2,A,D)
    new ERule(H.toRulesWideLitComplement,Set(B1.toRulesWideLit,B2.toRulesWideLitComplement))
   }

   val ruleForNegBeProperty2A : ERule = {
    val A = DVar("A")
    val D = DVar("D")
    val P = DCon("be")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("property",DTup(List(X2,A,D,Y1)))
    val H = Atom("property",DTup(List(X1,A,D,Y1)))
    //-property(X1,A,D,Y1) :- aux_beR(X1,X2),-property(X2,A,D,Y1)
    new ERule(H.toRulesWideLitComplement,Set(B1.toRulesWideLit,B2.toRulesWideLitComplement))
   }

   val ruleForNegBeProperty2B : ERule = {
    val A = DVar("A")
    val D = DVar("D")
    val P = DCon("be")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("property",DTup(List(Y1,A,D,X2)))
    val H = Atom("property",DTup(List(Y1,A,D,X1)))
    //-property(Y1,A,D,X1) :- aux_beR(X1,X2),-property(Y1,A,D,X2)
    new ERule(H.toRulesWideLitComplement,Set(B1.toRulesWideLit,B2.toRulesWideLitComplement))
   }

   val ruleForNegBeProperty3A : ERule = {
    val A = DVar("A")
    val D = DVar("D")
    val C = DVar("C")
    val P = DCon("be")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val Y2 = DVar("Y2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("property",DTup(List(X2,A,Y1,D,C,Y2)))
    val H = Atom("property",DTup(List(X1,A,Y1,D,C,Y2)))
    //-property(X1,A,Y1,D,C,Y2) :- aux_beR(X1,X2),-property(X2,A,Y1,D,C,Y2)
    new ERule(H.toRulesWideLitComplement,Set(B1.toRulesWideLit,B2.toRulesWideLitComplement))
   }

   val ruleForNegBeProperty3B : ERule = {
    val A = DVar("A")
    val D = DVar("D")
    val C = DVar("C")
    val P = DCon("be")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val Y2 = DVar("Y2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("property",DTup(List(Y1,A,X2,D,C,Y2)))
    val H = Atom("property",DTup(List(Y1,A,X1,D,C,Y2)))
    //-property(Y1,A,X1,D,C,Y2) :- aux_beR(X1,X2),-property(Y1,A,X2,D,C,Y2)
    new ERule(H.toRulesWideLitComplement,Set(B1.toRulesWideLit,B2.toRulesWideLitComplement))
   }

   val ruleForNegBeProperty3C : ERule = {
    val A = DVar("A")
    val D = DVar("D")
    val C = DVar("C")
    val P = DCon("be")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val Y1 = DVar("Y1")
    val Y2 = DVar("Y2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("property",DTup(List(Y1,A,Y2,D,C,X2)))
    val H = Atom("property",DTup(List(Y1,A,Y2,D,C,X1)))
    //-property(Y1,A,Y2,D,C,X1) :- aux_beR(X1,X2),-property(Y1,A,Y2,D,C,X2)
    new ERule(H.toRulesWideLitComplement,Set(B1.toRulesWideLit,B2.toRulesWideLitComplement))
   }

   val ruleForNegBeModifierPP : ERule = {
    val P = DVar("P")
    val W = DCon("be")
    val Z2 = DVar("Z2")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("modifier_pp",DTup(List(Z2,P,X2)))
    val H = Atom("modifier_pp",DTup(List(Z2,P,X1)))
    //-modifier_pp(Z2,P,X1) :- aux_beR(X1,X2),-modifier_pp(Z2,P,X2)
    new ERule(H.toRulesWideLitComplement,Set(B1.toRulesWideLit,B2.toRulesWideLitComplement))
   }
   
   // Copies every attribute of an object atom from X2 to X1, guarded by aux_OrOb(X1) like the
   // predicate rules.
   val ruleForBeObject : ERule = {
    val N = DVar("N")
    val Cl = DVar("Cl")
    val U = DVar("U")
    val O = DVar("O")
    val Ct = DVar("Ct")
    val P = DCon("be")
    val X1 = DVar("X1")
    val X2 = DVar("X2")
    val B1 = Atom("aux_beR",DTup(List(X1,X2)))
    val B2 = Atom("object",DTup(List(X2,N,Cl,U,O,Ct)))
    val H = Atom("object",DTup(List(X1,N,Cl,U,O,Ct)))
    val sA = Atom("aux_OrOb",DTup(List(X1)))
    //r14: object(X1,N,Cl,U,O,Ct) :- aux_beR(X1,X2),object(X2,N,Cl,U,O,Ct), aux_OrOb(X1)
    new ERule(H.toRulesWideLit,Set(B1.toRulesWideLit,B2.toRulesWideLit,sA.toRulesWideLit))
   }   
   
  // aux_OrOb facts for each name as named(n), and below for each relevant object's Skolem
  // constant. These are the only aux_OrOb facts built here, so the guarded copy rules and
  // blockToBeRules2 reach only such terms plus whatever drs.toERules contributes.
  val isAatomsForPersons: Set[Atom] = apeDrsInfo.names.map{n => 
   Atom("aux_OrOb",DTup(List(DFun(DCon("named"),List(DStr(n))))))
  }

  val isAFactsForPersons: Set[ERule] = isAatomsForPersons.map{a=>
    new ERule(a.toRulesWideLit,Set())
  }.toSet 

  // Map apply again: throws NoSuchElementException if a relevant object lacks a Skolem constant.
  val isAatomsForObjects: Iterable[Atom] = relevantObjectsForSkolemisation.map{o=>
   Atom("aux_OrOb",DTup(List(apeDrsInfo.refsToSkolemConsts(o._1))))
  }
  
  val isAFactsForObjects: Set[ERule] = isAatomsForObjects.map{a=>
     new ERule(a.toRulesWideLit,Set())
  }.toSet
   
   // Accumulates the rules to add; the conditional blocks below extend it in place.
   var cR : Set[ERule] = Set()
   cR = cR ++ Set(ruleForPersons,ruleForObjects)
   
   // The be block runs only if some verb tuple contains the constant be in any position. Otherwise
   // cR keeps just ruleForPersons and ruleForObjects, and no aux_OrOb facts are added.
   if (!(apeDrsInfo.verbs.exists(t=>t._2.constants.contains(DCon("be")))))
   {
   //do nothing
   }
   else
   {
   // The aux_beR closure, the aux_beCan restatement and the object copy rule are always added once
   // be occurs.
   cR = cR ++ Set(ruleForBe1,ruleForBe2,ruleForBe3,ruleForBe4,ruleForBe5,ruleForBe6,ruleForBeObject)
   cR = cR ++ isAFactsForPersons
   cR = cR ++ isAFactsForObjects
   
   // Verb tuples of size 2, 3 and 4 enable the rules for predicate atoms of 3, 4 and 5 arguments.
   // Example: if all verb tuples have size 3, cR gets one 2A and one 2B rule per non-be verb name
   // and none of the others.
   if (apeDrsInfo.verbs.exists(t=>t._2.size==2))
	{
	cR = cR ++ Set(ruleForBePredicates1)
	}
else {}

   if (apeDrsInfo.verbs.exists(t=>t._2.size==3))
	{
	cR = cR ++ (rulesForBePredicates2A ++ rulesForBePredicates2B)
	}
else {}

   if (apeDrsInfo.verbs.exists(t=>t._2.size==4))
	{
	cR = cR ++ Set(ruleForBePredicates3A,ruleForBePredicates3B,ruleForBePredicates3C)
	}
else {}

   // Property tuple sizes 2, 3 and 5 enable the rules for property atoms with 3, 4 and 6
   // arguments; any other size adds nothing.
   if (apeDrsInfo.properties.exists(t=>t._2.size==2))
	{
	cR = cR ++ Set(ruleForBeProperty1)
	}
else {}

   if (apeDrsInfo.properties.exists(t=>t._2.size==3))
	{
	cR = cR ++ Set(ruleForBeProperty2A,ruleForBeProperty2B)
	}
else {}

   if (apeDrsInfo.properties.exists(t=>t._2.size==5))
	{
	cR = cR ++ Set(ruleForBeProperty3A,ruleForBeProperty3B,ruleForBeProperty3C)
	}
else {}

// The modifier_pp rule is added only when modPP has at least one entry.
if (apeDrsInfo.modPP.isEmpty)
	{
	}
else {cR = cR ++ Set(ruleForBeModifierPP)}

	}


	// Facts first, then cR as the first rule set of ++ with an empty second; drs.toERules adds the
	// DRS conditions on top in the final line.
	val rules =  factsForObjects.++(cR,Set())

	/**
	 * Adds to the body of every rule with a positive head that contains a be predicate and has
	 * existential variables the head with all variables except the be subject renamed, negated.
	 */
	def blockToBeRules1(erls: ERules): ERules = {
		// Leaves unchanged any rule whose head is negative, has no existential head variables, or
		// contains no be atom.
		def transform1(r: ERule): ERule = {
		val h = r.head
		if (!h.pol || r.eVarsHead.isEmpty || !containsABePredicate(h))
	    	r
	    else
	    {
	    	if (isABeWideLit(h))
	    	 {
			  val beSubjectV: TVar = beSubject(h)

			  if(!r.uVars.contains(beSubjectV))
			  // The be subject must be a universal variable of the rule; otherwise this throws.
			  throw Error("drs.DrsInfo.blockToBeRules1: be subject should be part of the universal variables")

			  val hVarsExceptSubjectOfBe = h.atms.flatMap(f=>f.variables) - beSubjectV
			  // Every other head variable is renamed by appending "xx". Example: for head
			  // predicate(Z,be,X,Y) with X universal, the body gains predicate(Zxx,be,X,Yxx) with
			  // polarity false.
			  val map = hVarsExceptSubjectOfBe.map { v => (v,TVar(v.nm+"xx")) }.toMap
			  val newBody = r.body + new WideLit(false,h.atms.map(a=>a.mapVars(map)))
			  new ERule(r.head,newBody)
			 } // if (isABeWideLit(h))
			 else
			 // A head whose variables are not exactly those of its be atom is rejected.
			 throw Error("drs.DrsInfo.blockToBeRules1: assumes al literals containing be predicates are be wide lits")
	    }
	  }
	  // Strict and defeasible rules are transformed alike; the ERules constructor takes strict
	  // rules first.
	  val newDefRules = erls.defRules.map(transform1)
	  val newStrictRules = erls.strictRules.map(transform1)
	  new ERules(newStrictRules,newDefRules)
	}
	
	/**
	 * Adds the safety atom aux_OrOb for the be subject to the body of every rule with a positive head
	 * that contains a be predicate and has existential variables.
	 */
  	def blockToBeRules2(erls: ERules): ERules = {
		// Same selection as transform1: only rules with a positive head, existential head
		// variables and a be atom are changed.
		def transform2(r: ERule): ERule = {
			val h = r.head
			if (!h.pol || r.eVarsHead.isEmpty || !containsABePredicate(h))
    			r
    		else
    		{
    		 if (isABeWideLit(h))
    		 {
    		  val beSubject = beSubject2(h)
    		  
    		  // Accepts a ground subject (constant or variable-free term from beSubject2) or a
    		  // universal variable, and throws for any other variable. Example: with universal
    		  // subject X, the body gains aux_OrOb(X), so the rule only fires for X bound to a
    		  // term with an aux_OrOb fact.
    		  if(!beSubject.isTVar || r.uVars.contains(beSubject.toTVar))
    		  {
				val safetyAtom = Atom("aux_OrOb",DTup(List(beSubject.toDTerm)))
				val newBody = r.body + safetyAtom.toRulesWideLit
				new ERule(r.head,newBody)
				}
			   else
    		   throw Error("drs.DrsInfo.blockToBeRules2: if be subject is a variable, it should be part of the universal variables")
				
    		  }
    		 else
    		 throw Error("drs.DrsInfo.blockToBeRules2: assumes al literals containing be predicates are be wide lits")    		 
    		}
  		}
  		// Rebuilds ERules with strict rules first, matching the constructor's order.
  		val newDefRules = erls.defRules.map(transform2)
  		val newStrictRules = erls.strictRules.map(transform2)
  		new ERules(newStrictRules,newDefRules)
	}

	// drs.toERules combines the facts, cR and the DRS conditions; blockToBeRules2 then guards
	// their be-headed rules.
	blockToBeRules2(drs.toERules(rules))
  }
  
  
  
    // Variant without aux_beR closure. It adds only person and object facts and the two object
    // rules, converts the DRS with drs.toERules, and then rewrites each be-headed rule so its new
    // object is replaced by the be subject. A variable subject is expanded into one rule per known
    // person or Skolem object. debugFlag only switches console output.
    def toERules2(debugFlag:Boolean): ERules = {
    
    //facts for persons
    val atomsForPersons: Set[Atom] = apeDrsInfo.names.map{n => 
      Atom("object",DTup(List(DFun(DCon("named"),List(DStr(n))),DCon("somebody"),DCon("countable"),DCon("na"),DCon("eq"),DInt(1))))
    }
	val initRules = new ERules(Set(),Set())
	val factsForPersons = atomsForPersons.foldLeft(initRules)((r,a)=>a.toERules(r))

	//skolem constants for objects
	val atomsForObjects = relevantObjectsForSkolemisation.map{o=>
     Atom("object",
     	DTup(List(apeDrsInfo.refsToSkolemConsts(o._1),DCon("something"),DCon("dom"),DCon("na"),DCon("na"),DCon("na")))
     )
    }
	val factsForObjects = atomsForObjects.foldLeft(factsForPersons)((r,a)=>a.toERules(r))

   val ruleForPersons : ERule = {
   val h = Atom("object",DTup(List(DVar("X"),DCon("somebody"),DCon("countable"),DCon("na"),DCon("eq"),DInt(1))))
	val b = Atom("object",DTup(List(DVar("X"),DVar("Y1"),DVar("Y2"),DVar("Y3"),DVar("Y4"),DVar("Y5"))))
    //r0p: object(X,somebody,countable,na,eq,1) :- object(X,Y1,Y2,Y3,Y4,Y5)
    new ERule(h.toRulesWideLit,Set(b.toRulesWideLit))
   }
   
   val ruleForObjects : ERule = {
    val h = Atom("object",DTup(List(DVar("X"),DCon("something"),DCon("dom"),DCon("na"),DCon("na"),DCon("na"))))
    val b = Atom("object",DTup(List(DVar("X"),DVar("Y1"),DVar("Y2"),DVar("Y3"),DVar("Y4"),DVar("Y5"))))
    //r1: object(X,something,dom,na,na,na) :- object(X,Y1,Y2,Y3,Y4,Y5)
    new ERule(h.toRulesWideLit,Set(b.toRulesWideLit))
   }
   
	var cR : Set[ERule] = Set()
	cR = cR ++ Set(ruleForPersons,ruleForObjects)
	val rules =  factsForObjects.++(cR,Set())
	
	// Filled as a side effect of ground_tobe_rule with new-object-to-subject pairs from every be
	// rule. It is read only after all rules are grounded, so a be object from one rule is replaced
	// by its subject in every rule. It is created per call, so separate calls share nothing.
	val newBeObjectsToTheirSubjects : mutable.Map[Term,Term] = mutable.Map()
	
	def groundToBeRules(erls:ERules): ERules = {
	
			// Grouped input from strictFactsIntoOneRule; the debug output below prints it.
			val one_rule_per_head = erls.strictFactsIntoOneRule
			
			if (debugFlag) println("\n E-rules before partial grounding and after grouping together related facts into rules (needed for verbalisation): \n")
			if (debugFlag) println("\n"+one_rule_per_head.toString+"\n")
			
			def ground_tobe_rule(r:ERule, ctr:Counter): Set[ERule] = {
				val h = r.head
				// Only heads containing a be atom with 4 or 5 arguments are rewritten; any other
				// rule comes back as a singleton set.
				if (!containsABePredicate(h) || !(bePredicate(h).t.length == 4 || bePredicate(h).t.length == 5))
    				Set(r)
    			else
    			{
    				// beSubject3 and beNewObject3 test the third and fourth arguments with
    				// opposite criteria, so for a well-formed rule they pick different positions.
    				// beNewRef2 is the be atom's first argument.
    				val beSubject = beSubject3(r)
    				val beNewObject = beNewObject3(r)
    				val beNewRef = beNewRef2(h)

    				val be_subj_obj_ref_map : Map[Term,Term] =
				    if (r.body.isEmpty) // the rule is a fact
    				{
		  	        // A be fact must contain no universal variables, and it only maps the new
		  	        // object to the subject.
		  	        if (r.uVars.isEmpty)
    				 Map(beNewObject -> beSubject)
    				 else throw Error("drs.DrsInfo.groundToBeRules2: if the rule is a be-fact, it should contain no universal variables")
    				}
				    else if (r.head.pol)
    				{
    				 if(beSubject.isTVar && !r.uVars.contains(beSubject.toTVar))
    				 throw Error("drs.DrsInfo.groundToBeRules2: if be subject is a variable in a rule with positive head and non empty body, it should be part of the universal variables")

    				 // Example: head predicate(V,be,X,Y) with X universal and V, Y existential
    				 // gives V mapped to aux_isA followed by the counter's next value, and Y
    				 // mapped to X. The head becomes predicate(aux_isA<k>,be,X,X).
    				 if(beNewObject.isTVar && r.uVars.contains(beNewObject.toTVar))
    				 throw Error("drs.DrsInfo.groundToBeRules2: assumes new object introduced by be predicate in a rule with positive head and non empty body, if a variable, is an existential variable")

    				 if(beNewRef.isTVar && r.uVars.contains(beNewRef.toTVar))
    				 throw Error("drs.DrsInfo.groundToBeRules2: assumes new predicate referent introduced by be predicate in a rule with positive head and non empty body, if a variable, is an existential variable")
    				 
    				 // A variable referent is grounded to a fresh aux_isA constant; a non-variable
    				 // referent is kept.
    				 if(beNewRef.isTVar)
    				  Map(beNewRef -> TCon("aux_isA"+ctr.next.toString), beNewObject -> beSubject)
    				 else Map(beNewObject -> beSubject)
    				}
				    else // head is not positive
				    {
				     if(beSubject.isTVar && !r.uVars.contains(beSubject.toTVar))
    				 throw Error("drs.DrsInfo.groundToBeRules2: if be subject is a variable in a rule with negative head and non empty body, it should be part of the universal variables")

				     if(beNewObject.isTVar && r.uVars.contains(beNewObject.toTVar))
    				 throw Error("drs.DrsInfo.groundToBeRules2: assumes new object introduced by be predicate in a rule with negative head and non empty body, if a variable, is an existential variable")

    				 if(beNewRef.isTVar && r.uVars.contains(beNewRef.toTVar))
    				 throw Error("drs.DrsInfo.groundToBeRules2: assumes new predicate referent introduced by be predicate in a rule with negative head and non empty body, if a variable, is an existential variable")    				 
    				 
    				 // With a negative head the referent is never replaced, only the object.
    				 Map(beNewObject -> beSubject)
    				}

    				// Recorded for facts and for both head polarities; a later pair for the same
    				// object overwrites the earlier one.
    				newBeObjectsToTheirSubjects += (beNewObject -> beSubject)

    				// replace the new object of the be predicate by its subject
    				val newHead = new WideLit(r.head.pol,r.head.atms.map(a=>a.mapTerm(be_subj_obj_ref_map).toTFun)) 
    				val newERule = new ERule(newHead,r.body)
    
    				// replace be non-grounded subjects to every possible grounding
    				if(beSubject.isTVar)
					{
						// A variable subject is replaced by each named(n) term and each relevant
						// object's Skolem constant, one rule per term. With no names and no
						// relevant objects, the rule yields an empty set and drops out.
						val functnsForPersons = 
		       			 	apeDrsInfo.names.map{n => DFun(DCon("named"),List(DStr(n))).toRulesTerm}
						val functnsForObjects = 
						relevantObjectsForSkolemisation.map{o=>apeDrsInfo.refsToSkolemConsts(o._1).toRulesTerm}
						val functs = 
						functnsForPersons ++ functnsForObjects
						val newERules : Set[ERule] = functs.map
						 {f=>val subj_term_map : Map[Term,Term] = Map(beSubject -> f)
						 newERule.mapTerm(subj_term_map)}
					newERules
					}
					else
					{
					Set(newERule)
					}
    			}
			}
			// One counter for both strict and defeasible rules in this call, so aux_isA suffixes
			// keep increasing across both.
			val ctr = new Counter(0)
			val tempRules = new ERules(
			 one_rule_per_head.strictRules.flatMap(ground_tobe_rule(_:ERule,ctr)),
  		     one_rule_per_head.defRules.flatMap(ground_tobe_rule(_:ERule,ctr)))
			// Second pass, run after every rule has been grounded: applies all recorded
			// object-to-subject pairs to head and body of every rule.
			new ERules(
			 tempRules.strictRules.map(_.mapTerm(newBeObjectsToTheirSubjects.toMap)),
  		     tempRules.defRules.map(_.mapTerm(newBeObjectsToTheirSubjects.toMap)))
		}
  		
  		// groundToBeRules runs on drs.toERules output built over the facts and the two object
  		// rules; no aux_beR or aux_OrOb rules exist on this path.
  		groundToBeRules(drs.toERules(rules))
  		  	
  }
    
       
    // Smallest variant: one "something, dom" fact per relevant object's Skolem constant, no person
    // facts and no added rules, then drs.toERules.
    def toERules3(debugFlag:Boolean): ERules = {
    
	val initRules = new ERules(Set(),Set())

	//skolem constants for objects
	val atomsForObjects = relevantObjectsForSkolemisation.map{o=>
     Atom("object",
     	DTup(List(apeDrsInfo.refsToSkolemConsts(o._1),DCon("something"),DCon("dom"),DCon("na"),DCon("na"),DCon("na")))
     )
    }
	val factsForObjects = atomsForObjects.foldLeft(initRules)((r,a)=>a.toERules(r))

	val rules =  factsForObjects

  		drs.toERules(rules)
  		  	
  }  
    
  // Turns solver output into a DRS. It drops the person and object facts that the to*Rules methods
  // generate, then adds each remaining literal as a condition, wrapping negative literals in a
  // negated sub-DRS. The side tables are kept unchanged.
  def answerSetToDrs(answ:AnswerSet) =
  {
  
    // Matches only positive literals of exactly the generated person shape, with any string inside
    // named.
    def is_atom_for_person (l:Lit):Boolean = l.returnTerm match {
    case TFun(TCon("object"),List(TFun(TCon("named"),List(TStr(a))),TCon("somebody"),TCon("countable"),TCon("na"),TCon("eq"),TInt(1))) if l.polarity == true => true
    case _ => false}
    val facts1 = answ.facts.filterNot(l=>is_atom_for_person(l))

  	// Matches positive object literals with any first argument and the fixed "something, dom"
  	// tail.
  	def is_atom_for_object (l:Lit):Boolean = l.returnTerm match {
    case TFun(TCon("object"),List(_,TCon("something"),TCon("dom"),TCon("na"),TCon("na"),TCon("na"))) if l.polarity == true => true
    case _ => false}
    val facts2 = facts1.filterNot(l=>is_atom_for_object(l))
    
    // Initial referents are all keys of refsToSkolemConsts.
    val drs1 = new Drs(apeDrsInfo.refsToSkolemConsts.keySet,Set())
    
    def toDrs(l:Lit,d:Drs) : Drs =
    {
    // The literal's functor name becomes the condition name and its arguments are converted with
    // toDTerm. Example: a positive predicate(a,b,c) becomes that atom; a negative one becomes
    // Un(Neg(),...) around a referent-free DRS holding it. Any variables in the literal become
    // referents of the outer DRS in both cases.
    val newConds : Set[Cond] = Set(Atom(l.returnTerm.const.nm,DTup(l.returnTerm.t.map(tm=>tm.toDTerm))))
    if (l.polarity) new Drs(d.refs++l.variables.map(_.toDTerm),d.conds ++ newConds)
    else new Drs(d.refs++l.variables.map(_.toDTerm),d.conds ++ Set(Un(Neg(),new Drs(Set(),newConds))))
    }
    
    val drs2 = facts2.foldLeft(drs1)((d,f) => toDrs(f,d))
    
    new DrsPlus(drs2,apeDrsInfo)
  }
  
  def unskolemise = 
  {
  	// Passes only the first four fields, so properties, relations, modifiers, hasParts and
  	// refsToSkolemConsts fall back to empty maps.
  	val newApeDrsInfo = 
  	new ApeDrsInfo(apeDrsInfo.atomsToLines,apeDrsInfo.names,apeDrsInfo.verbs,apeDrsInfo.objects)
  	// Maps each Skolem term back to a referent through the inverted table; verb referents that
  	// shared a constant all come back as the single referent the swap kept.
  	val newDrs = drs.mapTerm(apeDrsInfo.refsToSkolemConstsInv.toMap)
  	new DrsPlus(newDrs,newApeDrsInfo)
  }
  
  // True for a "predicate" atom whose second argument is the constant be; the first argument is
  // its referent, the third its subject and the fourth its object. A predicate atom with fewer
  // than two arguments makes tail.head throw.
  private def isABePredicate(f:TFun) : Boolean = f.const.nm == "predicate" && f.t.tail.head == TCon("be")

  private def containsABePredicate(l:WideLit) : Boolean = l.atms.exists(a1=>isABePredicate(a1))

  // True when the wide literal's variables are exactly those of its first be atom, so no other
  // atom adds a variable; throws via bePredicate if there is no be atom.
  private def isABeWideLit(l:WideLit) : Boolean = 
  {
   val beP = bePredicate(l)
   l.vars == beP.variables
  }

  // First be atom in the literal; throws Error if none exists.
  private def bePredicate(l:WideLit) : TFun = l.atms.find(a1=>isABePredicate(a1)) match
    {
      case None => throw Error("drs.DrsInfo.bePredicate: assumes containsABePredicate")
      case Some(a) => a
    }
    
   
  // Third argument of the first be atom, which must be a variable; any other term throws.
  private def beSubject(l:WideLit) : TVar = l.atms.find(a1=>isABePredicate(a1)) match
    {
      case None => throw Error("drs.DrsInfo.beSubject: assumes containsABePredicate")
      case Some(a) =>
       val beP = a
       val beS = beP.t.tail.tail.head match
       {
       case TVar(n) => TVar(n)
       case _ => throw Error("drs.DrsInfo.beSubject: assumes containsABePredicate and third argument is a variable")  }
       beS       
    }
    
       
  // Like beSubject, but also accepts a constant or any variable-free term as the third argument.
  private def beSubject2(l:WideLit) : Term = l.atms.find(a1=>isABePredicate(a1)) match
    {
      case None => throw Error("drs.DrsInfo.beSubject2: assumes containsABePredicate")
      case Some(a) =>
       val beP = a
       val beS = beP.t.tail.tail.head match
       {
       case TVar(n) => TVar(n)
       case TCon(n) => TCon(n)
       case x => if (x.hasNoVariables) x
       			 else throw Error("drs.DrsInfo.beSubject2: assumes containsABePredicate and third argument is a variable or a grounded term")  }
       beS       
    }
      
            
  // Takes the third argument if it is a universal variable of the rule, or a non-variable whose
  // functor name lacks gVars.skCnstPrefix. Otherwise it takes the fourth under the same test, and
  // throws if neither passes. Non-variables are read through toTFun.
  private def beSubject3(r:ERule) : Term = r.head.atms.find(a1=>isABePredicate(a1)) match
    {
      case None => throw Error("drs.DrsInfo.beSubject3: assumes containsABePredicate")
      case Some(a) =>
       val beP = a
       val beS = (if ((beP.t.tail.tail.head.isTVar && r.uVars.contains(beP.t.tail.tail.head.toTVar)) ||
       				 (!beP.t.tail.tail.head.isTVar && !beP.t.tail.tail.head.toTFun.const.nm.contains(gVars.skCnstPrefix)))
       				 beP.t.tail.tail.head
       			 else if ((beP.t.tail.tail.tail.head.isTVar && r.uVars.contains(beP.t.tail.tail.tail.head.toTVar)) ||
       		     				 (!beP.t.tail.tail.tail.head.isTVar && !beP.t.tail.tail.tail.head.toTFun.const.nm.contains(gVars.skCnstPrefix)))
       		     				 beP.t.tail.tail.tail.head
       		     			else throw Error("drs.DrsInfo.beSubject3: assumes contains a be subject")) match
       {
       case TVar(n) => TVar(n)
       case TCon(n) => TCon(n)
       case x => if (x.hasNoVariables) x
       			 else throw Error("drs.DrsInfo.beSubject3: assumes containsABePredicate and be subject is a variable or a grounded term")  }
       beS       
        
    }
  
        
  
  // Fourth argument of the first be atom, accepted if it is a variable, a constant or
  // variable-free.
  private def beNewObject2(l:WideLit) : Term = l.atms.find(a1=>isABePredicate(a1)) match
    {
      case None => throw Error("drs.DrsInfo.beNewObject2: assumes containsABePredicate")
      case Some(a) =>
       val beP = a
       val beO = beP.t.tail.tail.tail.head match
       {
       case TVar(n) => TVar(n)
       case TCon(n) => TCon(n)
       case x => if (x.hasNoVariables) x
       			 else throw Error("drs.DrsInfo.beSubject2: assumes containsABePredicate and third argument is a variable or a grounded term")  }
       beO      
    }           
    
    
  // Takes the third argument if it is an existential head variable or a term whose functor name
  // contains gVars.skCnstPrefix. Otherwise it takes the fourth under the same test, and throws if
  // neither passes.
  private def beNewObject3(r:ERule) : Term = r.head.atms.find(a1=>isABePredicate(a1)) match
    {
      case None => throw Error("drs.DrsInfo.beNewObject2: assumes containsABePredicate")
      case Some(a) =>
       val beP = a
       val beO = (if ((beP.t.tail.tail.head.isTVar && r.eVarsHead.contains(beP.t.tail.tail.head.toTVar)) ||
       				 (!beP.t.tail.tail.head.isTVar && beP.t.tail.tail.head.toTFun.const.nm.contains(gVars.skCnstPrefix)))
       				 beP.t.tail.tail.head
       			 else if ((beP.t.tail.tail.tail.head.isTVar && r.eVarsHead.contains(beP.t.tail.tail.tail.head.toTVar)) ||
       		     				 (!beP.t.tail.tail.tail.head.isTVar && beP.t.tail.tail.tail.head.toTFun.const.nm.contains(gVars.skCnstPrefix)))
       		     				 beP.t.tail.tail.tail.head
       		     			else throw Error("drs.DrsInfo.beObject3: assumes contains a be object")) match
       {
       case TVar(n) => TVar(n)
       case TCon(n) => TCon(n)
       case x => if (x.hasNoVariables) x
       			 else throw Error("drs.DrsInfo.beSubject2: assumes containsABePredicate and third argument is a variable or a grounded term")  }
       beO       
        
    }      
    
    
      // First argument of the be atom, its referent, accepted if it is a variable, a constant or
      // variable-free.
      private def beNewRef2(l:WideLit) : Term = l.atms.find(a1=>isABePredicate(a1)) match
    {
      case None => throw Error("drs.DrsInfo.beNewObject2: assumes containsABePredicate")
      case Some(a) =>
       val beP = a
       val beO = beP.t.head match
       {
       case TVar(n) => TVar(n)
       case TCon(n) => TCon(n)
       case x => if (x.hasNoVariables) x
       			 else throw Error("drs.DrsInfo.beSubject2: assumes containsABePredicate and third argument is a variable or a grounded term")  }
       beO       
    }         
  
}
