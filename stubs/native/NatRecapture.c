/* Stand-in for the app's native library NatRecapture (not available): an empty loadable library so
 * that System.loadLibrary("NatRecapture") succeeds. It defines no function and decodes nothing. */
