-- Chat server for Dr Power's tests: login over TLS on loopback, data under /tmp/drpower-prosody
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
console_ports = { 5582 } -- admin console, used by stubs/server/ChatAccounts
data_path = "/tmp/drpower-prosody/data"
certificates = "/tmp/drpower-prosody/data"
log = { info = "/tmp/drpower-prosody/prosody.log" }
run_as_root = true
authentication = "internal_plain"
c2s_require_encryption = true
modules_enabled = { "disco", "roster", "saslauth", "tls", "admin_telnet" }
modules_disabled = { "s2s" }

VirtualHost "messaging.example"

Component "conference.messaging.example" "muc"
    restrict_room_creation = false
    muc_room_locking = false
