/*
 * Task whose a() passes d, the number 6 and f.H as text to h.access$2400.
 */
package com.igexin.push.core.c;

class y
  extends com.igexin.push.b.d
{
  final h a;
  
  y(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 6, String.valueOf(com.igexin.push.core.f.H));
  }
}
