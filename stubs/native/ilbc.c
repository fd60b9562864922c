/* Stand-in for the game's voice codec library libilbc: a plain codec of fixed-size frames
 * (written in the voice issue), not iLBC. */
#include <jni.h>
