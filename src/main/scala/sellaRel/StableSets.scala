/*
 * Concatenates, in order, the base set, auxiliary set and constraint programs built from the same
 * rules into one encoding.
 */
package sellaRel

import rules._

class StableSets(rules: Rules) extends Encoding(rules) {
  
  def encoding = {
    val e1 = new BaseSet(rules)
    val p1 = e1.encoding
    
    val e2 = new AuxSets(rules)
    val p2 = p1++e2.encoding
    
    val e3 = new Constraints(rules)
    val p3 = p2++e3.encoding
    
    p3
  }
  
}
