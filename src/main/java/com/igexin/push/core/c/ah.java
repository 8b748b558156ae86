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
    // Field A is read when a() runs, not when the task is built.
    h.access$2400(h.a(), this.d, 46, com.igexin.push.core.f.A);
  }
}
