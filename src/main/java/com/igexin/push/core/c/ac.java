/*
 * Task whose a() passes d, the number 3 and the stored string to h.access$2400 on h.a().
 */
package com.igexin.push.core.c;

class ac
  extends com.igexin.push.b.d
{
  final h b;
  final String a;
  
  ac(h owner, String value)
  {
    this.b = owner;
    this.a = value;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 3, this.a);
  }
}
