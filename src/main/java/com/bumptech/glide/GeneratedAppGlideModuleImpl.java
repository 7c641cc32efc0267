/*
 * Glide's generated-module entry point for this app: applyOptions, registerComponents and the
 * manifest-parsing flag all pass through to the single ResolveIconGlideModule held in a field. No
 * module classes are excluded, and the request manager factory makes every manager a
 * GlideRequests. Glide creates this class itself, so it needs only the empty package-private
 * constructor.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import flashlight.enlight.glidemodel.GlideRequests;
import flashlight.enlight.glidemodel.ResolveIconGlideModule;

/**
 * The module Glide's annotation processor generates for the app's AppGlideModule, written by hand:
 * Glide loads it by name, lets ResolveIconGlideModule register its loader and builds GlideRequests,
 * the type GlideApp.with casts to.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final ResolveIconGlideModule appGlideModule = new ResolveIconGlideModule();

    GeneratedAppGlideModuleImpl() {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set excludes no module class from Glide's setup.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                // Every lifecycle Glide builds a manager for gets a GlideRequests, so a cast of
                // any of them to that type holds.
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
