/*
 * Checks how DRSs become rules. An implication whose consequent holds only a usual-modified DRS
 * yields a defeasible rule. A DRS parsed from a temporary file and skolemised with the Skolem
 * constant prefix yields the be-copy rule for prepositional modifiers only when it has one, and
 * not when it has an adverb modifier instead.
 */
package drs

import java.io.File
import java.nio.file.Files

import org.junit.Test
import org.junit.Assert._

import parsers.DrsApeOutputParser
import rules._
import util.gVars.skCnstPrefix

class DrsTest {

  @Test def anImplicationWithAUsualLiteralHeadGivesADefeasibleRule(): Unit = {
    val x = DVar("X")
    val bird = Atom("object", DTup(List(x, DCon("bird"), DCon("countable"), DCon("na"), DCon("eq"), DInt(1))))
    val happy = Atom("property", DTup(List(x, DCon("happy"), DCon("pos"))))
    val usualHappy = new Drs(Set(), Set(Mod(Usual(), new Drs(Set(), Set(happy)))))

    // Starting from empty rule sets, the implication must add exactly one defeasible rule, with
    // head happy and body bird, and no strict rule.
    val rules = Bin(Imp(), new Drs(Set(x), Set(bird)), usualHappy).toRules(new Rules(Set(), Set()))

    assertTrue(rules.strictRules.isEmpty)
    assertEquals(List((happy.toRulesLit, Set(bird.toRulesLit))), rules.defRules.toList.map(r => (r.head, r.body)))
  }

  /** The extended rules of an APE DRS in which Tweety is a bird and walks, as Main skolemises it. */
  private def eRulesOf(modifier: String): String = {
    val drsFile = File.createTempFile("drs", ".txt")
    Files.write(drsFile.toPath, ("drs([A,B,C,D],[object(A,bird,countable,na,eq,1)-1/4,predicate(B,be,named('Tweety'),A)-1/2," +
      "predicate(C,walk,named('Tweety'))-2/2," + modifier + ",object(D,garden,countable,na,eq,1)-2/5])").getBytes("UTF-8"))
    new DrsApeOutputParser().parseFile(drsFile.getPath).skolemise(skCnstPrefix).toERules.toString
  }

  @Test def theBeCopyRuleForPrepositionalModifiersComesWithThemAloneNotWithAdverbs(): Unit = {
    assertTrue(eRulesOf("modifier_pp(C,in,D)-2/3").contains("modifier_pp(Z2,P,X1)"))
    assertFalse(eRulesOf("modifier_adv(C,slowly,pos)-2/3").contains("modifier_pp(Z2,P,X1)"))
  }
}
