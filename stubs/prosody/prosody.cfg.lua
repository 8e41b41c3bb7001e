-- Stand-in XMPP server for the chat library com.jaltatia.mobile.im (issue 7): Debian's prosody,
-- started by ./start on 127.0.0.1. The port and the VirtualHost are the test values of the
-- settings mbservice.im.port and mbservice.im.service; ./start puts data and pid under its run dir.
-- No TLS (the client trusts no local certificate), plain SASL (Smack 4.0.7 has no SCRAM).
local run_dir = os.getenv("PROSODY_RUN_DIR") or "/tmp/mbservice-prosody"
data_path = run_dir .. "/data"
pidfile = run_dir .. "/prosody.pid"
run_as_root = true
certificates = run_dir
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(os.getenv("PROSODY_C2S_PORT") or "15222") }
s2s_ports = {}
plugin_paths = { os.getenv("PROSODY_MODULE_DIR") or "." }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "posix"; "offline"; "dt_receipt" }
modules_disabled = { "tls"; "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
log = { info = run_dir .. "/prosody.log" }

VirtualHost (os.getenv("PROSODY_HOST") or "im.local")
