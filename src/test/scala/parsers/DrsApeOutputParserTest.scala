/*
 * Tests DrsApeOutputParser on two DRS files: one made by running the APE executable under stubs on
 * a short text, one written directly. For the first it checks the top-level referents, the printed
 * conditions with nested implication, usual and negation, the position recorded for a nested atom,
 * and the collected names. For the second it checks the per-referent tables for adverb modifiers,
 * prepositional modifiers and has_part atoms.
 */
package parsers

import java.io.File
import java.nio.file.Files

import org.junit.Test
import org.junit.Assert._

import ape.Ape
import drs._

class DrsApeOutputParserTest {

  @Test def theStandInsDrsOfNegationUsuallyEveryAndNoIsRead(): Unit = {
    val text = File.createTempFile("text", ".txt")
    Files.write(text.toPath, "Tweety is a bird. Every bird usually flies. No penguin flies. Tweety does not swim.".getBytes("UTF-8"))
    val drsFile = File.createTempFile("drs", ".txt")
    val ape = new Ape
    ape.setApeExePath("stubs/ape/ape.exe")
    ape.aceToDrsFromFile(text.getPath, drsFile, true)

    val drsPlus = new DrsApeOutputParser().parseFile(drsFile.getPath)

    assertEquals(Set(DVar("A"), DVar("B")), drsPlus.drs.refs)
    assertEquals(Set(
      "object(A,bird,countable,na,eq,1)",
      "predicate(B,be,named('Tweety'),A)",
      "=>(drs([C],[object(C,bird,countable,na,eq,1)]),drs([],[usual(drs([D],[predicate(D,fly,C)]))]))",
      "=>(drs([E],[object(E,penguin,countable,na,eq,1)]),drs([],[-(drs([F],[predicate(F,fly,E)]))]))",
      "-(drs([G],[predicate(G,swim,named('Tweety'))]))"), drsPlus.drs.conds.map(c => c.toString()))
    val swim = Atom("predicate", DTup(List(DVar("G"), DCon("swim"), DFun(DCon("named"), List(DStr("Tweety"))))))
    // The swim atom sits inside a negation, yet atomsToLines still maps it, here to (4, 4).
    assertEquals((4, 4), drsPlus.apeDrsInfo.atomsToLines(swim))
    assertEquals(Set("Tweety"), drsPlus.apeDrsInfo.names)
  }

  @Test def modifierAndHasPartAtomsAreRecordedInTheirTables(): Unit = {
    val drsFile = File.createTempFile("drs", ".txt")
    Files.write(drsFile.toPath, ("drs([A,B,C],[object(A,garden,countable,na,eq,1)-1/5,predicate(B,walk,named('Tweety'))-1/2," +
      "modifier_adv(B,slowly,pos)-1/3,modifier_pp(B,in,A)-1/4,has_part(C,A)-2/3])").getBytes("UTF-8"))

    val info = new DrsApeOutputParser().parseFile(drsFile.getPath).apeDrsInfo

    // Each table maps the first argument of its atom to a tuple of the remaining arguments.
    assertEquals(Map(DVar("B") -> DTup(List(DCon("slowly"), DCon("pos")))), info.modAdv)
    assertEquals(Map(DVar("B") -> DTup(List(DCon("in"), DVar("A")))), info.modPP)
    assertEquals(Map(DVar("C") -> DTup(List(DVar("A")))), info.hasParts)
  }
}
