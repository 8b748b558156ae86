/*
 * Task whose a() passes d, the number 12 and f.M as text to h.access$2400.
 */
package com.igexin.push.core.c;

class j
  extends com.igexin.push.b.d
{
  final h a;
  
  j(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 12, String.valueOf(com.igexin.push.core.f.M));
  }
}
