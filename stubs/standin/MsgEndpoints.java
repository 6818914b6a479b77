// Stand-in for the office server's push of notifications over XMPP (an Apache Vysper server started
// beside the stand-in server) and for the office API's permission check of a pushed item
// (part of the stand-in server; see StandInServer).
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountCreationException;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.AbstractOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.MessageStanza;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * XMPP accounts are the users table's: login_id@campus.example with login_pwd. push() sends a user
 * a message whose body is the notification JSON the app reads ({"data":{target_id, msg_type,
 * msg_title, msg_content, created_time}}); a user who is offline gets it at the next login.
 * msg_type: 1 task, 2 approval, 3 meeting, 4 notice, 5 report, 6 appointment.
 */
class MsgEndpoints {

    static final String DOMAIN = "campus.example";
    /** quanxian's source_type 1-3: the table and its id field. */
    private static final String[][] SOURCES = {{"tasks", "task_id"}, {"approvals", "audit_id"}, {"meetings", "id"}};

    static void register(final StandInServer s) {
        s.xmpp = new XMPPServer(DOMAIN);
        try {
            // Clients connect without TLS; Vysper still wants a key store: an empty one.
            KeyStore keys = KeyStore.getInstance("JKS");
            keys.load(null, null);
            ByteArrayOutputStream store = new ByteArrayOutputStream();
            keys.store(store, DOMAIN.toCharArray());
            s.xmpp.setTLSCertificateInfo(new ByteArrayInputStream(store.toByteArray()), DOMAIN);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        OpenStorageProviderRegistry storage = new OpenStorageProviderRegistry();
        storage.add(new Users(s));
        storage.add(new MemoryRosterManager());
        storage.add(new Offline());
        s.xmpp.setStorageProviderRegistry(storage);
        // Where the app's SmackImpl connects (im.campus.example, the hosts file's name for this machine).
        s.xmpp.addEndpoint(new PlainEndpoint(5222));
        try {
            s.xmpp.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.xmpp.getServerRuntimeContext().getServerFeatures().setStartTLSRequired(false);

        // May the user open the task (source_type 1), approval (2) or meeting (3)? Its author, its
        // doer, approvers and members may.
        s.on("quanxian", req -> {
            int type = Integer.parseInt(req.get("source_type"));
            if (type < 1 || type > 3) {
                return fail(1, "不支持的类型");
            }
            JSONObject row = s.find(SOURCES[type - 1][0], SOURCES[type - 1][1], req.get("source_id"));
            String me = req.get("user_id");
            JSONObject can = new JSONObject();
            can.put("can", row != null && (me.equals(row.getString("u_id")) || me.equals(row.getString("executer_id"))
                    || row.containsKey("members") && row.getJSONArray("members").contains(me)
                    || row.containsKey("audit_person_list") && approvers(row).contains(me)));
            return ok(can);
        });
    }

    private static List<String> approvers(JSONObject approval) {
        List<String> ids = new ArrayList<String>();
        for (Object step : approval.getJSONArray("audit_person_list")) {
            ids.add(((JSONObject) step).getString("executer_id"));
        }
        return ids;
    }

    /** Pushes a notification about an item to a user (by user_id); users with no account get none. */
    static void push(StandInServer s, String userId, int type, String targetId, String title, String content) {
        JSONObject user = s.find("users", "user_id", userId);
        if (user == null) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("target_id", targetId);
        data.put("msg_type", type);
        data.put("msg_title", title);
        data.put("msg_content", content);
        data.put("created_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JSONObject body = new JSONObject();
        body.put("data", data);
        Entity to = EntityImpl.parseUnchecked(user.getString("login_id") + "@" + DOMAIN);
        // A MessageStanza: the offline storage keeps only those for a user who is not logged in.
        Stanza message = new MessageStanza(StanzaBuilder.createMessageStanza(EntityImpl.parseUnchecked(DOMAIN), to,
                MessageStanzaType.CHAT, null, body.toJSONString()).build());
        try {
            s.xmpp.getServerRuntimeContext().getStanzaRelay().relay(to, message, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pushes a notice (type 4) to the people named and the members of the departments named. */
    static void pushNotice(StandInServer s, JSONObject notice, JSONArray people, JSONArray orgs) {
        for (Object o : s.table("contacts")) {
            JSONObject c = (JSONObject) o;
            if (people != null && people.stream().anyMatch(p -> c.getString("id").equals(((JSONObject) p).getString("receiver_id")))
                    || orgs != null && orgs.stream().anyMatch(g -> c.getString("org_code").equals(((JSONObject) g).getString("org_code")))) {
                push(s, c.getString("id"), 4, notice.getString("notice_id"), notice.getString("u_name") + "发布的通知", notice.getString("title"));
            }
        }
    }

    /**
     * Vysper's TCP endpoint, except that it offers the login on plain streams: Vysper 0.7 offers
     * SASL only once TLS is on, so each new stream counts as encrypted (the app connects without TLS).
     * It also answers the client's closing stream tag, which Vysper 0.7 leaves unanswered.
     */
    private static class PlainEndpoint implements Endpoint {
        private final int port;
        private ServerRuntimeContext context;
        private NioSocketAcceptor acceptor;

        PlainEndpoint(int port) {
            this.port = port;
        }

        public void setServerRuntimeContext(ServerRuntimeContext context) {
            this.context = context;
        }

        public void start() throws IOException {
            acceptor = new NioSocketAcceptor();
            DefaultIoFilterChainBuilder filters = new DefaultIoFilterChainBuilder();
            filters.addLast("streamEnd", new IoFilterAdapter() {
                @Override
                public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception {
                    IoBuffer in = (IoBuffer) message;
                    boolean end = new String(in.array(), in.arrayOffset() + in.position(), in.remaining(), StandardCharsets.UTF_8)
                            .contains("</stream:stream>");
                    next.messageReceived(session, message);
                    if (end) {
                        session.write(IoBuffer.wrap("</stream:stream>".getBytes(StandardCharsets.UTF_8)));
                        session.close(false);
                    }
                }
            });
            filters.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            acceptor.setFilterChainBuilder(filters);
            XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
                @Override
                public void sessionOpened(IoSession session) throws Exception {
                    super.sessionOpened(session);
                    ((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER)).setState(SessionState.ENCRYPTED);
                }
            };
            handler.setServerRuntimeContext(context);
            acceptor.setHandler(handler);
            acceptor.setReuseAddress(true);
            try {
                acceptor.bind(new InetSocketAddress("127.0.0.1", port));
            } catch (IOException e) {
                throw new IOException("the stand-in can't listen on port " + port + " (XMPP): " + e.getMessage(), e);
            }
        }

        public void stop() {
            acceptor.unbind();
            // Waits for the acceptor's thread, which closes the socket: the next start binds the port again.
            acceptor.dispose(true);
        }
    }

    /** The users table as XMPP accounts. */
    private static class Users implements UserAuthorization, AccountManagement {
        private final StandInServer s;

        Users(StandInServer s) {
            this.s = s;
        }

        private JSONObject user(String jid) {
            synchronized (s) {
                return s.find("users", "login_id", jid.split("@")[0]);
            }
        }

        public boolean verifyCredentials(Entity jid, String password, Object credentials) {
            return verifyCredentials(jid.getFullQualifiedName(), password, credentials);
        }

        public boolean verifyCredentials(String jid, String password, Object credentials) {
            JSONObject user = user(jid);
            return user != null && user.getString("login_pwd").equals(password);
        }

        public boolean verifyAccountExists(Entity jid) {
            return user(jid.getFullQualifiedName()) != null;
        }

        public void addUser(Entity jid, String password) throws AccountCreationException {
            throw new AccountCreationException("accounts are the users table's");
        }

        public void changePassword(Entity jid, String password) throws AccountCreationException {
            throw new AccountCreationException("accounts are the users table's");
        }
    }

    /** Messages kept for users who are offline, handed over at their next login. */
    private static class Offline extends AbstractOfflineStorageProvider {
        private final Map<String, List<Stanza>> kept = new HashMap<String, List<Stanza>>();

        protected synchronized void storeStanza(Stanza stanza) {
            String jid = stanza.getTo().getBareJID().getFullQualifiedName();
            if (!kept.containsKey(jid)) {
                kept.put(jid, new ArrayList<Stanza>());
            }
            kept.get(jid).add(stanza);
        }

        public synchronized Collection<Stanza> getStanzasForBareJID(String jid) {
            List<Stanza> stanzas = kept.remove(jid);
            return stanzas == null ? new ArrayList<Stanza>() : stanzas;
        }
    }
}
