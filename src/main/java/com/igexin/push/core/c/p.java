/*
 * Task whose a() passes d, the number 16 and f.Q as text to h.access$2400.
 */
package com.igexin.push.core.c;

class p
  extends com.igexin.push.b.d
{
  final h a;
  
  p(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 16, String.valueOf(com.igexin.push.core.f.Q));
  }
}
