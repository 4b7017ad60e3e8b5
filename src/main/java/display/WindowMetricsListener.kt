package display

/** Receives a window's metrics. */
interface WindowMetricsListener
