/*
 * Keeps one shared connector around a measurement object; the static a method creates it lazily
 * and returns it to every later caller. The connector keeps handlers by origin in a concurrent
 * map, and registration adds at most one handler per origin. Event logging forwards to
 * logEventInternal only when three checks on the origin, name and params pass.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.o;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.ay;
import com.google.firebase.a.d;
import com.google.firebase.analytics.connector.internal.c;
import com.google.firebase.analytics.connector.internal.e;
import com.google.firebase.b_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b implements a {
   private static volatile a instance;
   private final AppMeasurement measurement;
   /**
    * One handler per origin; the registration method refuses a non-empty origin that already has
    * an entry here.
    */
   final Map<String, Object> a;

   private b(AppMeasurement measurement) {
      o.a(measurement);
      this.measurement = measurement;
      this.a = new ConcurrentHashMap<>();
   }

   public static a a(b_2 app, Context context, d subscriber) {
      o.a(app);
      o.a(context);
      o.a(subscriber);
      o.a(context.getApplicationContext());
      // double-checked locking so that only one instance is created
      if(instance == null) {
         synchronized(b.class) {
            if(instance == null) {
               Bundle bundle = new Bundle(1);
               // Only when app.f() is true does the factory subscribe to events and put
               // dataCollectionDefaultEnabled, read from app.e(), into the bundle; otherwise the
               // bundle stays empty.
               if(app.f()) {
                  // The handler takes the same class lock, so an event delivered on another thread
                  // waits until instance is assigned below.
                  subscriber.a(com.google.firebase.a_2.class, Runnable::run, (event) -> {
                     boolean enabled = ((com.google.firebase.a_2)event.b()).a;
                     synchronized(b.class) {
                        // Applies each event's flag to the shared instance's measurement object.
                        AppMeasurement measurement = ((com.google.firebase.analytics.connector.b)instance).measurement;
                        measurement.a(enabled);
                     }
                  });
                  bundle.putBoolean("dataCollectionDefaultEnabled", app.e());
               }

               instance = new com.google.firebase.analytics.connector.b(ay.a(context, com.google.android.gms.measurement.a.o.a(bundle)).i());
            }
         }
      }

      return instance;
   }

   /**
    * An empty origin is never counted as registered.
    */
   private final boolean a(String origin) {
      return !origin.isEmpty() && this.a.containsKey(origin) && this.a.get(origin) != null;
   }

   @Override
   public a.a_2 a(String origin, a.b listener) {
      o.a(listener);
      Object handler = null;
      // Null is returned in three cases: the origin fails the check, the origin already has a
      // handler, or the origin matches neither name below. Only a newly created handler is stored,
      // and the caller gets back an empty anonymous object.
      if(!com.google.firebase.analytics.connector.internal.b.a(origin)) {
         return null;
      } else if(this.a(origin)) {
         return null;
      } else {
         AppMeasurement measurement = this.measurement;
         // listeners are only supported for the "fiam" and "crash" origins
         if("fiam".equals(origin)) {
            handler = new c(measurement, listener);
         } else if("crash".equals(origin)) {
            handler = new e(measurement, listener);
         }

         if(handler != null) {
            this.a.put(origin, handler);
            return new a.a_2() {};
         } else {
            return null;
         }
      }
   }

   @Override
   public void a(String origin, String name, Bundle params) {
      Bundle bundle = params;
      // A null params becomes an empty bundle, so the checks and the logged event always receive a
      // Bundle.
      if(params == null) {
         bundle = new Bundle();
      }

      // All three checks must pass; otherwise the event is dropped without any error.
      if(com.google.firebase.analytics.connector.internal.b.a(origin)
            && com.google.firebase.analytics.connector.internal.b.a(name, bundle)
            && com.google.firebase.analytics.connector.internal.b.a(origin, name, bundle)) {
         this.measurement.logEventInternal(origin, name, bundle);
      }

   }
}
