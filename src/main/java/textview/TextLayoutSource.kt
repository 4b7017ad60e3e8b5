package textview

typealias TextLayoutSource = android.widget.TextView
