/*
 * Holds one lazily created client that carries the Android context, configuration, key-value
 * store, flusher and level filter used by the report core. init must run first: it stores the
 * context, sends a one-time report through the inherited proxy and sets the reporter's flush
 * interval, and a static flag makes later calls do nothing. getReporter builds the reporter from
 * the stored context through the proxy. queryTypes turns a named table's field definitions into a
 * name-to-class map via toClass.
 */
package app.report;

import android.content.Context;

import app.report.core.Reporter;
import cmcm.infoc.FieldDef;
import cmcm.infoc.InfocManager;
import info.commonutils.lazy.LazyHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReporterClient extends Reporter.ReporterProxy {
   private Context context;
   private ReportConfig config;
   private StringStore store;
   private Flusher flusher;
   private LevelFilter levelFilter;
   /**
    * Built by the static block at the end of the class; the first get creates the single instance.
    */
   private static LazyHolder<ReporterClient> factory;
   private static boolean initialized = false;

   public static ReporterClient getInstance() {
      return factory.get();
   }

   public Context getContext() {
      return this.context;
   }

   public Reporter getReporter() {
      return this.getReporter(this.context);
   }

   public ReporterClient setConfig(ReportConfig config) {
      this.config = config;
      return this;
   }

   public ReporterClient setStore(StringStore store) {
      this.store = store;
      return this;
   }

   public ReportConfig getConfig() {
      return this.config;
   }

   public Flusher getFlusher() {
      return this.flusher;
   }

   public LevelFilter getLevelFilter() {
      return this.levelFilter;
   }

   public StringStore getStore() {
      return this.store;
   }

   public static void init(Context context) {
      if (!initialized) {
         ReporterClient client = factory.get();
         client.context = context;
         client.reportOnce(context, String.valueOf(1));
         if (client.getReporter() != null) {
            client.getReporter().setFlushInterval(10L);
         }

         initialized = true;
      }
   }

   /**
    * Returns null if the table lookup or iteration throws; a field whose type toClass does not
    * recognise is still put, with a null class.
    */
   public Map<String, Class> queryTypes(String tableName) {
      try {
         List<FieldDef> fields = InfocManager.getInstance().getTable(tableName).getFields();
         Map<String, Class> types = new HashMap<>();

         for (FieldDef field : fields) {
            Class type = this.toClass(field.getType());
            types.put(field.getName(), type);
         }

         return types;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Example: "byte" and "binary" both give Byte, and "int64" gives Long, while "bit" and any
    * unlisted name give null.
    */
   private Class toClass(String typeName) {
      Class type = null;
      if (!typeName.equals("bit")) {
         if (typeName.equals("byte")) {
            type = Byte.class;
         } else if (typeName.equals("binary")) {
            type = Byte.class;
         } else if (typeName.equals("short")) {
            type = Short.class;
         } else if (typeName.equals("int")) {
            type = Integer.class;
         } else if (typeName.equals("int64")) {
            type = Long.class;
         } else if (typeName.equals("string")) {
            type = String.class;
         }
      }

      return type;
   }

   static {
      factory = new LazyHolder<ReporterClient>() {
         protected ReporterClient compute() {
            return new ReporterClient();
         }
      };
   }
}
