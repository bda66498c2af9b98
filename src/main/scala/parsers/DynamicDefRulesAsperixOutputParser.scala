/*
 * Turns the text printed by an answer-set solver into a satisfiability flag and a map from
 * answer-set number to AnswerSet. Parse actions fill the instance's mutable fields as they run,
 * and parseString applies the whole grammar to the full input.
 */
package parsers

import rules._
import answerSets._
import util.misc
import scala.collection.mutable.Map

class DynamicDefRulesAsperixOutputParser extends InterpreterOutputParser {

   /**
    * Keyed by the number in each answer-set header; a repeated number replaces the earlier entry.
    */
   val answerSets = Map[Int,AnswerSet]()
   var isSat = false
   
   /**
    * unsat is tried first, since sat also accepts zero answer sets and so succeeds on any input.
    * Empty input counts as satisfiable.
    */
   def asperixOutput = (unsat | sat)  ^^ {case _ => (isSat, answerSets)}
   
   /**
    * Skips any text up to the first '#', then requires the exact contradiction banner.
    */
   def unsat = anythingButNumeral ~ "############### No answer set(ContradictoryConclusion)" ^^ {case _ => isSat = false}
   
   def sat = rep(answerSet) ^^ {case _ => isSat = true}
   
   def answerSet = "############### Answer set" ~ intStr ~ "###############" ~ rep(hLiteral|hLiteral2) ^^ { 
	   case "############### Answer set"~i~"###############"~lits =>
	     // Literals that hLiteral2 produced carry the constant aux_Delete and are dropped here, so
	     // only the contents of holds(aux_b,...) remain.
	     val answSet = new AnswerSet(lits.filter(l => l.returnTerm.const != TCon("aux_Delete")).toSet)
	     answerSets += (i.toInt -> answSet)
	 }
   
   def hLiteral  = "holds(aux_b," ~ literal ~ ")" ^^ {case "holds(aux_b,"~lit~")" => lit}
   
   /**
    * hLiteral is tried first, so this matches only when the first argument isn't aux_b, e.g.
    * holds(x,q), and it yields the marker filtered out in answerSet.
    */
   def hLiteral2 = "holds(" ~ tcon ~ "," ~ literal ~")" ^^ {case _ => Lit(true, TFun(TCon("aux_Delete"),List()))}
    
   def literal: Parser[Lit] = nterm | pterm
   def nterm: Parser[Lit] = "neg(" ~ atom ~ ")" ^^ { case "neg("~t~")" => Lit(false,t) }
   def pterm: Parser[Lit] = atom ^^ { case p => Lit(true,p) }

   /**
    * ||| keeps the longest match: on "p(a)" tfunE2 consumes only "p" while tfun consumes all of
    * it, so tfun wins.
    */
   def atom: Parser[TFun]= tfunE2 ||| tfunE|||tfun

   /*   
    *   For terms with no arguments (such as 'john') the parser always returns
    *   a TFun.   
    */       
   def tfunE2 : Parser[TFun] = tcon ^^ 
               {case c => TFun(c,List())}   
      
   def tfunE : Parser[TFun] = tcon ~ "()" ^^ 
               {case c~"()" => TFun(c,List())}    
   
   def tfun : Parser[TFun] = tcon ~ "(" ~ repsep(term,",") ~ ")" ^^ 
               {case c~"("~t~")" => TFun(c,t)}   
           
    def term: Parser[Term] = tfunE|||tfun|||ttup|||tstr|||tcon|||tint|||tvar|||tan
  
    def tcon : Parser[TCon] = conStr ^^ {case s => TCon(s)}
    def tint : Parser[TInt] = intStr ^^ {case s => TInt(s.toInt)}
    
    def tstr : Parser[TStr] = "\"" ~ strStr ~ "\"" ^^ {case "\""~s2~"\"" => TStr(s2)}
    
    def tvar : Parser[TVar] = varStr ^^ {case s => TVar(s)}
    def tan  : Parser[TAn] = "_" ^^ {case s => TAn()}
    def ttup: Parser[TTup] = "(" ~ repsep(term,",") ~ ")" ^^ {case "("~ts~")" => TTup(ts)}    
  
    def conStr: Parser[String] = """[_]?[a-z][A-Za-z0-9_]*""".r
    def intStr: Parser[String] = """[0-9]+""".r
    def strStr: Parser[String] = """[^"]*""".r
    def varStr: Parser[String] = """[_]?[A-Z][A-Za-z0-9_]*""".r
    def anythingBut: Parser[String] = """[^$]*""".r
    def anythingButNumeral: Parser[String] = """[^#]*""".r

    
    // Failure and Error are both rethrown as misc.Error with the parser's message; success returns
    // the flag and the map.
    override def parseString(string: String) = {
	      parseAll(asperixOutput, string) match {
	        case Success(result, _) => result
	        case Failure(msg,_) => throw new misc.Error("\n Error parsing input file \n" + msg + "\n")
	        case Error(msg,_) => throw new misc.Error("\n Error parsing input file \n" + msg + "\n")
	    }
  }
}
