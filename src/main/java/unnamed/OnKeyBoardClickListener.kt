/*
 * Callback through which a keypad key's click passes its digit string to the screen's handler.
 */
package unnamed

interface OnKeyBoardClickListener {
    fun onKeyBoardClick(number: String)
}
