-- Stand-in for the chat server's own extras (issue 7): each routed chat message gets
-- <time xmlns='jabber:com.dt:time' timestamp='EPOCH_MS'/>, and its sender gets the receipt IQ
-- <answer xmlns='jabber:com.dt:answer' id='MESSAGE_ID' code='received'/> once the server took it.
local st = require "util.stanza";
local jid_split = require "util.jid".split;
local now = require "util.time".now;

local function stamp(event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.attr.type == "error" or not stanza:get_child("body") and not stanza:get_child("oob", "jabber:com.dt:oob") then
		return;
	end
	if not stanza:get_child("time", "jabber:com.dt:time") then
		stanza:tag("time", { xmlns = "jabber:com.dt:time",
			timestamp = string.format("%d", math.floor(now() * 1000)) }):up();
	end
	local node = jid_split(stanza.attr.to);
	if origin.type == "c2s" and origin.full_jid and stanza.attr.id and node then
		origin.send(st.iq({ type = "set", to = origin.full_jid, from = module.host, id = "r" .. stanza.attr.id })
			:tag("answer", { xmlns = "jabber:com.dt:answer", id = stanza.attr.id, code = "received" }));
	end
end

module:hook("pre-message/bare", stamp, 10);
module:hook("pre-message/full", stamp, 10);
