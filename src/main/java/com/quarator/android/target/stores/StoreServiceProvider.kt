/*
 * Works as a lazy initializer that resolves TargetService from the given Koin scope, passing the
 * optional qualifier and parameters through unchanged.
 */
package com.quarator.android.target.stores

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@Suppress("FunctionName")
class StoreServiceProvider(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: (() -> DefinitionParameters)?) : () -> TargetService {
    override fun invoke(): TargetService {
        return scope.get<TargetService>(TargetService::class, qualifier, parameters)
    }
}
