package reflect

/** A class reference. */
interface KClassRef
