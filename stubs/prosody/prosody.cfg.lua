-- Prosody 0.12 (Debian) config for the app's chat on loopback: domain chat.example, c2s on 127.0.0.1:5222,
-- plain password login without TLS, offline storage, carbons. Data, pid and log go under $PROSODY_DATA
-- (default: target/prosody under the current folder, as start.sh uses).
local data_dir = os.getenv("PROSODY_DATA") or ((os.getenv("PWD") or ".") .. "/target/prosody")

data_path = data_dir
pidfile = data_dir .. "/prosody.pid"
certificates = data_dir .. "/certs"
log = { info = data_dir .. "/prosody.log"; error = data_dir .. "/prosody.err"; }
run_as_root = true

modules_enabled = {
	"roster"; "saslauth"; "disco"; "carbons"; "offline"; "limits";
}
modules_disabled = { "s2s"; "s2s_auth_certs"; }

c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false
authentication = "internal_plain"
storage = "internal"

-- A Base64 voice message travels in one stanza: raise the per-stanza size and the c2s byte rate.
c2s_stanza_size_limit = 4 * 1024 * 1024
limits = {
	c2s = { rate = "10mb/s"; burst = "5s"; };
}

VirtualHost "chat.example"
