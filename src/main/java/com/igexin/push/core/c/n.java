/*
 * Task whose a() passes d, the number 13 and f.O to h.access$2400 on h.a().
 */
package com.igexin.push.core.c;

class n
  extends com.igexin.push.b.d
{
  final h a;
  
  n(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 13, com.igexin.push.core.f.O);
  }
}
