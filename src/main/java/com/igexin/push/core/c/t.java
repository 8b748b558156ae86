/*
 * Task whose a() passes d, the number 8 and f.I as text to h.access$2400.
 */
package com.igexin.push.core.c;

class t
  extends com.igexin.push.b.d
{
  final h a;
  
  t(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 8, String.valueOf(com.igexin.push.core.f.I));
  }
}
