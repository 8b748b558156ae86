/*
 * Task whose a() passes d, the number 17 and f.S as text to h.access$2400.
 */
package com.igexin.push.core.c;

class q
  extends com.igexin.push.b.d
{
  final h a;
  
  q(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 17, String.valueOf(com.igexin.push.core.f.S));
  }
}
