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
    // Field M is read at run time and passed as text with code 12.
    h.access$2400(h.a(), this.d, 12, String.valueOf(com.igexin.push.core.f.M));
  }
}
