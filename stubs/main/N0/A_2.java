// Stand-in for the service connection base that callers of SurfaceInsetsUtils hand in, under its
// R8 name.
package N0;

import android.content.ServiceConnection;

public abstract class A_2 implements ServiceConnection {
}
