/*
 * Task whose a() passes d, the number 46 and f.A to h.access$2400 on h.a().
 */
package com.igexin.push.core.c;

class ah
  extends com.igexin.push.b.d
{
  final h a;
  
  ah(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 46, com.igexin.push.core.f.A);
  }
}
