// Stand-in for IntelliJ IDEA's ApplicationImpl: one service per class (state in the config folder), Swing threading.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

public class ApplicationImpl implements Application {
    private static final Logger LOG = Logger.getInstance(ApplicationImpl.class);
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();

    @Override
    public synchronized <T> T getService(Class<T> serviceClass) {
        if (!services.containsKey(serviceClass)) {
            services.put(serviceClass, create(serviceClass));
        }
        return serviceClass.cast(services.get(serviceClass));
    }

    // An interface or abstract service is served by <package>.impl.<Name>Impl, as the platform names them.
    @SuppressWarnings("unchecked")
    private static Object create(Class<?> c) {
        try {
            Class<?> impl = c;
            if (c.isInterface() || Modifier.isAbstract(c.getModifiers())) {
                impl = Class.forName(c.getPackageName() + ".impl." + c.getSimpleName() + "Impl", true, c.getClassLoader());
            }
            Object service = newInstance(impl);
            File file = storageFile(service);
            Object current = file == null ? null : ((PersistentStateComponent<?>) service).getState();
            if (current != null && file.isFile()) {
                Properties p = new Properties();
                try (InputStream in = new FileInputStream(file)) {
                    p.loadFromXML(in);
                }
                Object state = newInstance(current.getClass());
                for (Field f : stateFields(state)) {
                    String v = p.getProperty(f.getName());
                    if (v != null) {
                        f.set(state, parse(f.getType(), v));
                    }
                }
                ((PersistentStateComponent<Object>) service).loadState(state);
            }
            return service;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException | IOException e) {
            throw new RuntimeException("Cannot create service " + c.getName(), e);
        }
    }

    private static Object newInstance(Class<?> c) throws ReflectiveOperationException {
        Constructor<?> k = c.getDeclaredConstructor();
        k.setAccessible(true);
        return k.newInstance();
    }

    private static File storageFile(Object service) {
        State st = service instanceof PersistentStateComponent ? service.getClass().getAnnotation(State.class) : null;
        return st == null ? null : new File(PathManager.getConfigPath(), st.storages().length > 0 ? st.storages()[0].value() : "other.xml");
    }

    private static List<Field> stateFields(Object state) {
        List<Field> list = new ArrayList<>();
        for (Field f : state.getClass().getFields()) {
            // Only public fields that are neither static nor final and are String, boolean, int,
            // long or double are stored; IntelliJ's XML serializer also handles collections and
            // nested beans.
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0 && parse(f.getType(), "0") != null) {
                list.add(f);
            }
        }
        return list;
    }

    private static Object parse(Class<?> t, String v) {
        if (t == String.class) return v;
        if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(v);
        if (t == int.class || t == Integer.class) return Integer.valueOf(v);
        if (t == long.class || t == Long.class) return Long.valueOf(v);
        if (t == double.class || t == Double.class) return Double.valueOf(v);
        return null;
    }

    @Override
    public void saveSettings() {
        List<Object> all;
        synchronized (this) {
            all = new ArrayList<>(services.values());
        }
        for (Object service : all) {
            File file = storageFile(service);
            Object state = file == null ? null : ((PersistentStateComponent<?>) service).getState();
            if (state == null) {
                continue;
            }
            Properties p = new Properties();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                for (Field f : stateFields(state)) {
                    Object v = f.get(state);
                    if (v != null) {
                        p.setProperty(f.getName(), v.toString());
                    }
                }
                p.storeToXML(out, null, StandardCharsets.UTF_8);
            } catch (IOException | IllegalAccessException e) {
                LOG.warn("Cannot save " + file, e);
            }
        }
    }

    @Override
    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void invokeLaterOnWriteThread(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void invokeAndWait(Runnable runnable) {
        if (isDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void runWriteAction(Runnable action) {
        // Runs at once on the calling thread with no lock; IntelliJ takes the write lock and
        // requires the write thread.
        action.run();
    }

    @Override
    public void runReadAction(Runnable action) {
        action.run();
    }

    @Override
    public Future<?> executeOnPooledThread(Runnable action) {
        return AppExecutorUtil.getAppExecutorService().submit(action);
    }

    @Override
    public boolean isDispatchThread() {
        return SwingUtilities.isEventDispatchThread();
    }
}
