/*
 * Parses the text form of a DRS, in the shape APE writes it, into a Drs tree using Scala parser
 * combinators. While parsing, it also builds an ApeDrsInfo as a side record. Each atomic condition
 * goes through process, which records the atom's integer pair and its names. When the atom's name
 * is one of a fixed set and its tuple starts with a variable, process also adds an entry keyed by
 * that variable. drsInfo is a var that is reassigned but never reset, so its contents carry over
 * between parses on one instance. parseFile reads a whole file and returns the Drs paired with
 * that info.
 */
package parsers
import scala.util.parsing.combinator._

import util._
import drs._
import scala.collection.mutable.Set
import java.io._

class DrsApeOutputParser extends JavaTokenParsers { 
  
  val refs = Set[DVar]()
  val conds = Set[Cond]()
  /**
   * Each process call replaces this with the value returned by an add method, so it must be read
   * only after parsing finishes.
   */
  var drsInfo: ApeDrsInfo = new ApeDrsInfo()
  
  // drsAndMap:
  // pairs the parsed Drs with the ApeDrsInfo collected while parsing it,
  // which maps each atom to the pair of integers written after it
  def drsAndMap: Parser[DrsPlus] = 
    drs ^^ 
    	{ x => new DrsPlus(x, drsInfo) }  

  def drs: Parser[Drs] = 
    "drs"~"("~"["~repsep(dvar,",")~"]"~","~
    "["~repsep(cond,",")~"]"~")"^^
    { p => {
      p match {
        // refs and conds here are fresh pattern bindings that shadow the fields of the same name,
        // so the fields stay untouched.
        case "drs" ~ "(" ~ "[" ~ refs ~ "]" ~ "," ~ "[" ~ conds ~ "]" ~ ")"
        => new Drs(refs.toSet,conds.toSet)
      }}
    }
  
  def cond: Parser[Cond] = 
      // With |, alternatives are tried in order and the first success wins. catom comes last as
      // the catch-all for name(args)-i/j.
      un | bin | mod | sub | ques | com | catom
  
  def un: Parser[Cond] = 
      unop~"("~drs~")" ^^
      { p1 => {
      	p1 match {
      	  case o ~ "(" ~ d ~ ")" => Un(o,d)
        }}
      }
  
  def unop: Parser[UnOp] = 
      	neg | naf
  
  def neg: Parser[UnOp] = 
      "-" ^^ { x => Neg() }
  
  def naf: Parser[UnOp] = 
      "~" ^^ { x => Naf() }
  
  def bin: Parser[Cond] = 
      binop~"("~drs~","~drs~")"^^
      { p1 => {
      	p1 match {
      	  case o ~ "(" ~ d1 ~ "," ~ d2 ~ ")" => Bin(o,d1,d2)
        }}
      }
  
  def binop: Parser[BinOp] = 
      or | imp
  
  def or: Parser[BinOp] = 
      "v" ^^ { x => Or() }
  
  def imp: Parser[BinOp] = 
      "=>" ^^ { x => Imp() }
  
  def mod: Parser[Cond] = 
      modop~"("~drs~")"^^
      { p1 => {
      	p1 match {
      	  case m ~ "(" ~ d ~ ")" => Mod(m,d)
        }}
      }
  
  def modop: Parser[ModOp] = 
      	can | must | should | may | usual
    
  def can: Parser[ModOp] = 
    "can" ^^ { x => Can() }
  
  def must: Parser[ModOp] = 
    "must" ^^ { x => Must() }
  
  def should: Parser[ModOp] = 
    "should" ^^ { x => Should() }
  
  def may: Parser[ModOp] = 
    "may" ^^ { x => May() }
  
  def usual: Parser[ModOp] = 
    "usual" ^^ { x => Usual() }
  
  def sub: Parser[Cond] = 
      lab~":"~"("~drs~")"^^
      { p => {
      	p match {
      	  case l ~ ":" ~ "(" ~ d ~ ")" => Sub(l,d)
        }}
      }
  
  def lab: Parser[Label] = 
      labString ^^ 
      { l => new Label(l) }

  def ques: Parser[Cond] = 
      "question"~"("~drs~")" ^^
      { p => {
      	p match {
      	  case "question" ~ "(" ~ d ~ ")" => Ques(d)
        }}
      }
  
  def com: Parser[Cond] = 
      "command"~"("~drs~")" ^^
      { p => {
      	p match {
      	  case "command" ~ "(" ~ d ~ ")" => Com(d)
        }}
      }
  
  def catom: Parser[Cond] = 
      // For example, object(A,x)-1/2 becomes Atom("object", DTup(List(DVar("A"), DCon("x")))), and
      // process records the pair (1,2) for it.
      conStr~dtup~"-"~intStr~"/"~intStr ^^
      { p => {
      	p match {
      	  case n ~ a ~ "-" ~ i1 ~ "/" ~ i2 => 
      	    { val atom = Atom(n,a) 
      	      process(atom, (i1.toInt, i2.toInt))  
      	      atom
      	    }
        }}
      }
  
  /**
   * The same atom appearing twice raises misc.Error, which aborts the whole parse. This includes
   * an atom seen in an earlier parse, because drsInfo keeps it.
   */
  def process(atom:Atom, lineNumber: (Int, Int)): Unit = { 
    
    if (drsInfo.atomsToLines.contains(atom)) {
        throw new misc.Error(
                "\n DrsApeOutputParser: Error adding " + 
                atom.toString +
                "to map of atoms to line numbers: atom is already contained in map \n"
        )    
    } else {
      drsInfo = drsInfo.addAtomsToLines(
          (atom, lineNumber)
      )
    }
    
    atom.extractNames.foreach(
        n => drsInfo = drsInfo.addNewName(n)
    )
      
    val s = atom.name
    val tup = atom.tuple
    
    // An atom without a tuple still has its line pair and names recorded, but gets no keyed entry.
    if (tup == null) return;
     
      tup.t match {
        // Only tuples that begin with a variable are keyed. For object(A,x), the pair is
        // (DVar("A"), DTup(List(DCon("x")))). Any other atom name falls through and records
        // nothing more.
        case DVar(r)::t => 
          val pair = (DVar(r), DTup(t))
          s match {
          case "object" => 
    	    drsInfo = drsInfo.addNewObject(pair)  
          case "property" => 
        	drsInfo = drsInfo.addNewProperty(pair)
          case "relation" => 
            drsInfo = drsInfo.addNewRelation(pair)
          case "modifier_adv" => 
        	drsInfo = drsInfo.addNewModAdv(pair)
          case "modifier_pp" => 
        	drsInfo = drsInfo.addNewModPP(pair)
          case "has_part" => 
        	drsInfo = drsInfo.addNewHasPart(pair)
          case "predicate" => 
        	drsInfo = drsInfo.addNewVerb(pair)
          case _ => 
          }
        case _ => 
      }
  }
  
  def labString: Parser[String] = 
      varStr

  def atom: Parser[DTerm] = 
      dfunE ||| dfun ||| dcon
    
  def dfunE: Parser[DFun] = 
      dcon~"()" ^^ 
      { d => {
      	d match {
      	  case c ~ "()" => DFun(c,Nil)
        }}
      }
  
  def dfun: Parser[DFun] = 
      dcon~"("~repsep(term,",")~")" ^^
      { d => {
      	d match {
      	  case c ~ "(" ~ t ~ ")" => DFun(c,t)
        }}
      }
  
  def term: Parser[DTerm] = 
      // ||| keeps the alternative that consumes the most input. So "f(X)" becomes a DFun instead
      // of stopping at the DCon "f".
      dfunE ||| dfun ||| dtup ||| dstr ||| dcon ||| dint ||| dvar

  def dcon: Parser[DCon] = 
    conStr ^^ 
    	{ x => DCon(x) }

  def dint: Parser[DInt] = 
    intStr ^^ 
    	{ x => DInt(x.toInt) }

  def dstr: Parser[DStr] = 
    "'"~strStr~"'" ^^ 
    	{ p => {
    	  p match {
    	    case "'" ~ s2 ~ "'" => DStr(s2) 
          }}
        }

  def dvar: Parser[DVar] = 
    varStr ^^ 
    	{ x => DVar(x) }

  def dtup: Parser[DTup] = 
    "("~repsep(term,",")~")" ^^
    { p => {
      p match {
        case "(" ~ ts ~ ")" => DTup(ts)
      }}
    }

  /**
   * A lowercase first letter, optionally after an underscore, marks a constant. varStr uses an
   * uppercase first letter, so "x1" is a DCon and "X1" is a DVar.
   */
  def conStr: Parser[String] = 
    """[_]?[a-z][A-Za-z0-9_]*"""r
  
  def intStr: Parser[String] = 
    """[0-9]+"""r
  
  /**
   * Matches everything up to the next quote, so a quoted string cannot itself contain a quote.
   */
  def strStr: Parser[String] = 
    """[^']*"""r

  def varStr: Parser[String] = 
    """[_]?[A-Z][A-Za-z0-9_]*"""r
  
  def parseFile(filename: String): DrsPlus = {
    
    val reader = new FileReader(filename)
    
    if (reader == null) {
    	throw new misc.Error(
    	    "\n Error reading file while parsing DRS output of APE \n"  
    	)
    }
    
    // parseAll fails unless the whole file is consumed. The finally closes the reader either way.
    try parseAll(drsAndMap, reader) match {
      case Success(e, _) => return e

      // Any Failure or Error result is turned into misc.Error, carrying the parser's message and
      // input position.
      case f => throw new misc.Error(
          "\n Error parsing DRS output of APE \n" + f.toString
      )
    } finally reader.close()
  } 
}
