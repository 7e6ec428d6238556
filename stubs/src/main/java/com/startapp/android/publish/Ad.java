// Stand-in for the StartApp SDK's ad base class: the type its listeners receive.
package com.startapp.android.publish;

public class Ad {
}
