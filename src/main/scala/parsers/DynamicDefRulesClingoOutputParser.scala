package parsers

import util.misc
import rules._
import scala.collection.mutable.Map
import answerSets.AnswerSet

class DynamicDefRulesClingoOutputParser extends InterpreterOutputParser {
	/**
	 * Shared by every parseString call on this instance and never cleared, so answer sets from
	 * earlier outputs stay in it.
	 */
	val answerSets: Map[Int, AnswerSet] = Map()
	var sat: Boolean = false
	/**
	 * Returns the shared map itself, not a copy.
	 */
	override def parseString(string: String): (Boolean, Map[Int, AnswerSet]) = parseAll(clingoOutput, string) match {
		case Success(e, r) => e
		case Failure(t, r) => throw misc.Error("\n Error parsing input file \n" ++ t ++ "\n")
		case Error(r, r2) => throw misc.Error("\n Error parsing input file \n" ++ r ++ "\n")
	}
	def clingoOutput: Parser[(Boolean, Map[Int, AnswerSet])] = rep(satLine | answerSet | otherLine) ^^
		{ case vs => (sat, answerSets) }
	/**
	 * When several status lines appear, the last one parsed sets sat.
	 */
	def satLine: Parser[Unit] =
		(("$$$" ~ "SATISFIABLE") |
		("$$$" ~ "UNSATISFIABLE")) ^^
		{
			case ("$$$" ~ "SATISFIABLE") => sat = true
			case ("$$$" ~ "UNSATISFIABLE") => sat = false
		}
	def answerSet: Parser[Unit] = (("$$$Answer:" ~ intStr) ~ "$$$" ~ rep(hLiteral | hLiteral2)) ^^
			{
				case ("$$$Answer:" ~ i) ~ "$$$" ~ lits =>
					// Drops the placeholder literals made by hLiteral2, so only holds(aux_b, ...)
					// contents reach the answer set.
					val answSet = AnswerSet(lits.filter(l => (l.returnTerm.const != TCon("aux_Delete")) ).toSet) //filter out ctrl:deletion of commands
					// A repeated answer number overwrites the earlier set.
					answerSets += i.toInt -> answSet
				}
	def hLiteral: Parser[Lit] = ("holds(aux_b," ~ literal ~ ")") ^^ {case "holds(aux_b," ~ lit ~ ")" => lit}
	/**
	 * Accepts holds atoms with any other first argument so the literal list keeps parsing; the
	 * result is only a placeholder.
	 */
	def hLiteral2: Parser[Lit] = ("holds(" ~ tcon ~ "," ~ literal ~ ")") ^^ (l => Lit(true, TFun(TCon("aux_Delete"), List()))) //TODO: ugly but it works
	// Only occurances of the predicate holds/2 that do not contain a TFun which is exclusively used in the control part should be added to the answer set
	def otherLine: Parser[Any] = clingoLine | readingLine | solvingLine | modelsLine | callsLine | timeLine | cpuLine ^^ (x => ())
	def clingoLine: Parser[Any] = ("$$$" ~ "clingo") ~ anythingBut ^^ (x => ())
	def readingLine: Parser[Any] = ("$$$" ~ "Reading") ~ anythingBut ^^ (x => ())
	def solvingLine: Parser[Any] = ("$$$" ~ "Solving") ~ anythingBut ^^ (x => ())
	def modelsLine: Parser[Any] = ("$$$" ~ "$$$" ~ "Models") ~ anythingBut ^^ (x => ())
	def callsLine: Parser[Any] = ("$$$" ~ "Calls") ~ anythingBut ^^ (x => ())
	def timeLine: Parser[Any] = ("$$$" ~ "Time") ~ anythingBut ^^ (x =>  ())
	def cpuLine: Parser[Any] = ("$$$" ~ "CPU") ~ anythingBut ^^ (x => ())
	def literal: Parser[Lit] = nterm | pterm
	def nterm: Parser[Lit] = ("neg(" ~ atom ~ ")") ^^ {case "neg(" ~ t ~ ")" => Lit(false, t)}
	def pterm: Parser[Lit] = atom ^^ (a => Lit(true, a))
	/**
	 * With |||, the longest match wins: for "p(1)", tfun beats the bare constant matched by
	 * tfunE2.
	 */
	def atom: Parser[TFun] = (tfunE2 ||| tfunE ||| tfun)
	def tfunE2: Parser[TFun] = (tcon ^^ (c => TFun(c, List()) ))
	def tfunE: Parser[TFun] = (tcon ~ "()") ^^ {case c ~ "()" => TFun(c, List())}
	def tfun: Parser[TFun] = (tcon ~ "(" ~ repsep(term, ",") ~ ")") ^^ {case c ~ "(" ~ t ~ ")" => TFun(c, t)}
	// Try to parse a term with more definite structure already before parsing a term that is simply a constant for example
	def term: Parser[Term] = tfunE ||| tfun ||| ttup ||| tstr ||| tcon ||| tint ||| tvar ||| tan
	def tcon: Parser[TCon] = conStr ^^ (s => TCon(s))
	def tint: Parser[TInt] = intStr ^^ (si => TInt(si.toInt))
	def tstr: Parser[TStr] = ("\"" ~ strStr ~ "\"") ^^ {case "\"" ~ s2 ~ "\"" => TStr(s2)} //Note, need to take the quotes away
	def tvar: Parser[TVar] = varStr ^^ (s => TVar(s))
	def tan: Parser[TAn] = "_" ^^ (s => TAn())
	def ttup: Parser[TTup] = ("(" ~ repsep(term, ",") ~ ")") ^^ {case "(" ~ ts ~ ")" => TTup(ts)}
	// Atom strings start with a lower-case character, optionally preceded by "_"
	def conStr: Parser[String] = """[_]?[a-z][A-Za-z0-9_]*""".r
	//Do not allow negative int strings (-x will see the "-" sign as an operator and parses "x" into another term)
	def intStr: Parser[String] = """[0-9]+""".r
	def strStr: Parser[String] = """[^"]*""".r
	// Variable strings always start with upper-case character or "_"
	def varStr: Parser[String] = """[_]?[A-Z][A-Za-z0-9_]*""".r
	/**
	 * Stops at the first "$", so each line's text ends where the next "$$$" marker starts.
	 */
	def anythingBut: Parser[String] = ("[^$]*".r)
}
