// Stand-in for IntelliJ IDEA's ProjectImpl: a project folder; services are made per project on first use.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.project.Project;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ProjectImpl implements Project {
    private final String basePath;
    private final Map<Class<?>, Object> services = new HashMap<>();
    private volatile boolean disposed;

    public ProjectImpl(String basePath) {
        this.basePath = Path.of(basePath).toAbsolutePath().normalize().toString().replace('\\', '/');
    }

    @Override
    public String getName() {
        return Path.of(basePath).getFileName().toString();
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
    }

    // A service class has a (Project) or a no-argument constructor.
    @Override
    public synchronized <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            try {
                try {
                    service = serviceClass.getConstructor(Project.class).newInstance(this);
                } catch (NoSuchMethodException e) {
                    service = serviceClass.getConstructor().newInstance();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }
}
