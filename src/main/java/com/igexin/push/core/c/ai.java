/*
 * Task whose a() passes d, the number 48 and f.B to h.access$2400 on h.a().
 */
package com.igexin.push.core.c;

class ai
  extends com.igexin.push.b.d
{
  final h a;
  
  ai(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 48, com.igexin.push.core.f.B);
  }
}
