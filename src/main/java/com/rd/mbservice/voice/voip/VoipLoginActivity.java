package com.rd.mbservice.voice.voip;

/**
 * 语音聊天登陆
 */
public class VoipLoginActivity {
}
