/*
 * Task whose a() passes d and 50 when the flag is true, else 49, to h.access$2500 on h.a(). The
 * string goes with them after the owner converts it through access$2600.
 */
package com.igexin.push.core.c;

class ab
  extends com.igexin.push.b.d
{
  final h c;
  final boolean a;
  final String b;
  
  ab(h owner, boolean flag, String value)
  {
    this.c = owner;
    this.a = flag;
    this.b = value;
  }
  
  @Override
  public void a()
  {
    h.access$2500(h.a(), this.d, this.a ? 50 : 49, h.access$2600(this.c, this.b));
  }
}
