package util

/**
 * Gives successive values: the first call of next() returns init + 1.
 */
class Counter(init: Int) {
  private var count = init

  def next(): Int = {
    count += 1
    count
  }
}
