/*
 * Task whose a() encrypts the bytes of f.x, taken in the platform default charset, with
 * EncryptUtils. It passes the result under 19 to h.access$2500 on h.a().
 */
package com.igexin.push.core.c;

import com.igexin.push.util.EncryptUtils;

class ae
  extends com.igexin.push.b.d
{
  final h a;
  
  ae(h owner)
  {
    this.a = owner;
  }
  
  @Override
  public void a()
  {
    h.access$2500(h.a(), this.d, 19, EncryptUtils.getBytesEncrypted(com.igexin.push.core.f.x.getBytes()));
  }
}
