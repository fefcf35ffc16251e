// Stand-in for the message carbons extension (XEP-0280) that smackx 3.2.1 lacks: the <received/> or <sent/>
// element in urn:xmpp:carbons:2 with the <forwarded xmlns="urn:xmpp:forward:0"/> message inside.
package org.jivesoftware.smackx.carbons;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class Carbon implements PacketExtension {

    public enum Direction {
        received, sent
    }

    private final Direction direction;
    private final Forwarded forwarded;

    public Carbon(Direction direction, Forwarded forwarded) {
        this.direction = direction;
        this.forwarded = forwarded;
    }

    public Direction getDirection() {
        return direction;
    }

    public Forwarded getForwarded() {
        return forwarded;
    }

    @Override
    public String getElementName() {
        return direction.name();
    }

    @Override
    public String getNamespace() {
        return CarbonManager.NAMESPACE;
    }

    @Override
    public String toXML() {
        return "<" + getElementName() + " xmlns=\"" + getNamespace() + "\">"
                + (forwarded == null ? "" : forwarded.toXML()) + "</" + getElementName() + ">";
    }

    /**
     * Holds only the forwarded packet: the provider drops any delay stamp, which Smack's Forwarded
     * keeps along with the packet.
     */
    public static class Forwarded {

        public static final String NAMESPACE = "urn:xmpp:forward:0";

        private final Packet forwardedPacket;

        public Forwarded(Packet forwardedPacket) {
            this.forwardedPacket = forwardedPacket;
        }

        public Packet getForwardedPacket() {
            return forwardedPacket;
        }

        public String toXML() {
            return "<forwarded xmlns=\"" + NAMESPACE + "\">"
                    + (forwardedPacket == null ? "" : forwardedPacket.toXML()) + "</forwarded>";
        }
    }
}
