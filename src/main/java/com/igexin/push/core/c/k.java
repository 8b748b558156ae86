/*
 * Task whose a() passes d, the number 21 and the constructor's long, as text, to h.access$2400 on
 * h.a().
 */
package com.igexin.push.core.c;

class k
  extends com.igexin.push.b.d
{
  final h b;
  final long a;
  
  k(h owner, long value)
  {
    this.b = owner;
    this.a = value;
  }
  
  @Override
  public void a()
  {
    h.access$2400(h.a(), this.d, 21, String.valueOf(this.a));
  }
}
