// Stand-in for message carbons (XEP-0280) on smack 3.2.1, which lacks them: registers the provider that parses
// <received/>/<sent/> in urn:xmpp:carbons:2 and finds that extension on a message.
package org.jivesoftware.smackx.carbons;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class CarbonManager {

    public static final String NAMESPACE = "urn:xmpp:carbons:2";

    static {
        PacketExtensionProvider provider = new PacketExtensionProvider() {
            @Override
            public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
                Carbon.Direction direction = Carbon.Direction.valueOf(parser.getName());
                Packet packet = null;
                int depth = parser.getDepth();
                while (true) {
                    int event = parser.next();
                    // Only the inner message is parsed and every other child of the forwarded
                    // element is skipped, so a delay stamp sent with a carbon is lost here, unlike
                    // Smack, which keeps it.
                    if (event == XmlPullParser.START_TAG && "message".equals(parser.getName())) {
                        packet = PacketParserUtils.parseMessage(parser);
                    } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                        break;
                    } else if (event == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                }
                return new Carbon(direction, new Carbon.Forwarded(packet));
            }
        };
        ProviderManager.getInstance().addExtensionProvider(Carbon.Direction.received.name(), NAMESPACE, provider);
        ProviderManager.getInstance().addExtensionProvider(Carbon.Direction.sent.name(), NAMESPACE, provider);
    }

    public static Carbon getCarbon(Message message) {
        PacketExtension extension = message.getExtension(Carbon.Direction.received.name(), NAMESPACE);
        if (!(extension instanceof Carbon)) {
            extension = message.getExtension(Carbon.Direction.sent.name(), NAMESPACE);
        }
        return extension instanceof Carbon ? (Carbon) extension : null;
    }
}
