/*
 * Task whose a() passes d, the number 15 and f.P as text to h.access$2400.
 */
package com.igexin.push.core.c;

class o
  extends com.igexin.push.b.d
{
  final h a;
  
  o(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 15, String.valueOf(com.igexin.push.core.f.P));
  }
}
