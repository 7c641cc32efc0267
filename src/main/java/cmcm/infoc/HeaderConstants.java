/*
 * Reads client type, protocol version and public table name once from the reporter config when
 * this class is first used.
 */
package cmcm.infoc;

import app.report.ReporterClient;

class HeaderConstants {
    public static final int clientType    = ReporterClient.getInstance().getConfig().getClientType();
    public static final int   protocolVersion = ReporterClient.getInstance().getConfig().getProtocolVersion();
    public static final String publicTableName = ReporterClient.getInstance().getConfig().getPublicTableName();
}
